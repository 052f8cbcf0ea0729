// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Title screen: logo, splash, buttons; the panorama is its background. */
public class class_442 extends class_437 {
    private final class_8020 logo = new class_8020();
    private boolean field_18222 = true;
    private class_8519 field_2586;
    private int frames;

    public class_442() { super(class_2561.method_43471("narrator.screen.title")); }

    @Override protected void method_25426() {
        frames = 0;
        // The splash is fixed text here; Minecraft's takes one from its splash text loader.
        if (field_2586 == null) field_2586 = new class_8519("Stand-in!");
        int y = field_22790 / 4 + 48;
        // Singleplayer only closes the screen here; Minecraft's opens the world selection screen.
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), b -> field_22787.method_1507(null)).method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"), b -> field_22787.method_1592()).method_46434(field_22789 / 2 - 100, y + 48, 200, 20).method_46431());
    }

    @Override protected void method_57728(class_332 context, float delta) { super.method_57728(context, delta); }

    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_57728(context, delta);
        float alpha = field_18222 ? Math.min(1.0F, frames++ / 20.0F) : 1.0F;
        logo.method_48209(context, field_22789, alpha);
        if (field_2586 != null) field_2586.hostDraw(context, field_22789, field_22793);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override public boolean method_25421() { return false; }
}
