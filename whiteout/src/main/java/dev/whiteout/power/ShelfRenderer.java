/*
 * Draws the items a device block entity displays, turned to match the block's FACING. The
 * generator shows nothing, a fuse panel shows its fuse or burnt fuse, and a storage shelf shows up
 * to six stacks.
 */
package dev.whiteout.power;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

public final class ShelfRenderer implements class_827<DeviceEntity> {
    private final class_918 renderer;

    public ShelfRenderer(class_5614.class_5615 ctx) {
        renderer = ctx.method_43335();
    }

    @Override
    public void method_3569(DeviceEntity entity, float delta, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay) {
        // && binds tighter than ||, so the fuse check applies only to kind 1; the generator always
        // returns here.
        if (entity.kind() == 0 || entity.kind() == 1 && !entity.fuse) return;
        matrices.method_22903();
        matrices.method_22904(0.5, 0, 0.5);
        // Rotates about the vertical axis so the layout faces out of the block: north keeps 0
        // degrees, south 180, east -90, and west falls to the default 90.
        float angle = switch (entity.method_11010().method_11654(DeviceBlock.FACING)) {
            case field_11043 -> 0;
            case field_11035 -> 180;
            case field_11034 -> -90;
            default -> 90;
        };
        matrices.method_22907(class_7833.field_40716.rotationDegrees(angle));
        if (entity.kind() == 1) {
            matrices.method_22903();
            matrices.method_22904(-0.16, 0.45, 0.17);
            matrices.method_22905(0.3F, 0.3F, 0.3F);
            renderer.method_23178(new class_1799(entity.burnt ? PowerDevices.BURNT_FUSE : PowerDevices.FUSE),
                    class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers,
                    entity.method_10997(), 0);
            matrices.method_22909();
            // The second pop undoes the outer push made before the rotation, because this return
            // skips the final pop below.
            matrices.method_22909();
            return;
        }
        for (int i = 0; i < 6; i++) {
            if (entity.stacks.get(i).method_7960()) continue;
            matrices.method_22903();
            // Even slots go in the left column and odd slots in the right, and integer division i
            // / 2 picks the row. For example, slot 5 gives row 2, x = 0.25 and y = 0.22 + 2 × 0.31
            // = 0.84.
            matrices.method_22904(i % 2 == 0 ? -0.25 : 0.25, 0.22 + i / 2 * 0.31, 0);
            matrices.method_22905(0.3F, 0.3F, 0.3F);
            renderer.method_23178(entity.stacks.get(i), class_811.field_4319, light, class_4608.field_21444,
                    matrices, vertexConsumers, entity.method_10997(), i);
            matrices.method_22909();
        }
        matrices.method_22909();
    }
}
