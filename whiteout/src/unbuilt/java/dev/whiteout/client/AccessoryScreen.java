/*
 * Shows a panel of accessory controls above a live status readout. Its buttons forward to Bridge
 * requests, flip WhiteoutClient.lampOn or call FrostOverlay.wipe. Render rereads WhiteoutClient
 * and Bridge.snapshot every frame, so the readout follows new snapshots without reopening the
 * screen.
 */
package dev.whiteout.client;

import dev.whiteout.Whiteout;

import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class AccessoryScreen extends class_437 {

    public AccessoryScreen() {
        super(UiLanguage.text("ПОЛЯРНОЕ СНАРЯЖЕНИЕ"));
    }

    private void button(int x, int y, int w, String text, Runnable r) {
        method_37063(class_4185.method_46430(UiLanguage.text(text), b -> r.run()).method_46434(x, y, w, 20).method_46431());
    }

    @Override
    protected void method_25426() {
        // Centers a 300-pixel column and keeps its top at least 35 pixels down: at 854×480, x is
        // 277 and y is 155, while a 200-pixel-high window gives 15, which is raised to 35.
        int x = field_22789 / 2 - 150, y = Math.max(35, field_22790 / 2 - 85);
        button(x, y + 48, 145, "Фонарь: надеть / снять", Bridge::equip);
        button(x + 155, y + 48, 145, "Очки: надеть / снять", Bridge::goggles);
        button(x, y + 74, 145, "Переключить свет", () -> WhiteoutClient.lampOn = !WhiteoutClient.lampOn);
        button(x + 155, y + 74, 145, "Протереть очки", FrostOverlay::wipe);
        button(x, y + 100, 300, "Заменить батарейку", Bridge::replaceBattery);
        boolean creative = field_22787.field_1724 != null && field_22787.field_1724.method_7337();
        if (creative) {
            button(x, y + 126, 300, "Креатив: переключить бесконечный заряд", Bridge::infinite);
        }
        // When the creative row is present, the closing button drops from offset 126 to 152 so the
        // two never overlap.
        button(x, y + (creative ? 152 : 126), 300, "Готово", this::method_25419);
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float dt) {
        // Same formula as in init, so the title, item slots and status line stay aligned with the
        // buttons.
        int y = Math.max(35, field_22790 / 2 - 85);
        g.method_25294(0, 0, field_22789, field_22790, 0xED101822);
        super.method_25394(g, mouseX, mouseY, dt);
        g.method_27534(field_22793, field_22785, field_22789 / 2, y - 24, 0xFFB4DCE8);
        for (int i = 0; i < 2; i++) {
            int x = field_22789 / 2 - 85 + i * 155;
            g.method_25294(x - 3, y - 3, x + 21, y + 21, 0xFF3C5161);
            boolean on = i == 0 ? WhiteoutClient.equipped() : WhiteoutClient.goggles();
            if (on) g.method_51427(new class_1799(i == 0 ? Whiteout.HEADLAMP : Whiteout.GOGGLES), x + 1, y + 1);
        }
        // ∞ replaces the percentage only for a creative player listed in the snapshot's
        // infiniteBattery set; otherwise a charge of 600 out of MAX_CHARGE 1200 shows as 50%.
        boolean infinite = field_22787.field_1724 != null && field_22787.field_1724.method_7337()
                && Bridge.snapshot.infiniteBattery.contains(field_22787.field_1724.method_5845());
        g.method_25300(field_22793, UiLanguage.tr((WhiteoutClient.equipped()
                        ? "Фонарь " + (WhiteoutClient.lampOn ? "ВКЛ" : "ВЫКЛ") : "Фонарь снят")
                        + " · заряд " + (infinite ? "∞" : Math.round(WhiteoutClient.charge() * 100F / Bridge.MAX_CHARGE) + "%")),
                field_22789 / 2, y + 30, 0xFFB4C6D1);
    }
}
