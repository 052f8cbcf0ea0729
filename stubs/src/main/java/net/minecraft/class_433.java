// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Pause menu: back to game and quit to title; showMenu false opens it without buttons. */
public class class_433 extends class_437 {
    private final boolean field_19319;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471("menu.game"));
        field_19319 = showMenu;
    }

    public boolean method_53558() { return field_19319; }

    @Override protected void method_25426() {
        if (!field_19319) return;
        method_37063(new class_7842(0, 40, field_22789, 9, field_22785, field_22793));
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> field_22787.method_1507(null)).method_46434(field_22789 / 2 - 102, field_22790 / 4 + 32, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToMenu"), b -> field_22787.method_1507(new class_442())).method_46434(field_22789 / 2 - 102, field_22790 / 4 + 128, 204, 20).method_46431());
    }

    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { super.method_25420(context, mouseX, mouseY, delta); }
}
