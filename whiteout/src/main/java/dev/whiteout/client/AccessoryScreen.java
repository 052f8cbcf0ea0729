/*
 * Builds a screen of buttons that toggle the headlamp and goggles, switch the lamp, wipe frost,
 * replace the battery and, when the player's method_68878 is true, toggle infinite charge. The
 * layout and the draw routine derive the same top offset y, so the two item slots and the status
 * line sit above the first button row.
 */
package dev.whiteout.client;

import dev.whiteout.Whiteout;

import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class AccessoryScreen extends class_437 {
    public AccessoryScreen() { super(UiLanguage.text("ПОЛЯРНОЕ СНАРЯЖЕНИЕ")); }
    private void button(int x, int y, int width, String text, Runnable action) {
        method_37063(class_4185.method_46430(UiLanguage.text(text), b -> action.run()).method_46434(x, y, width, 20).method_46431());
    }
    @Override protected void method_25426() {
        // The 300-wide column is centred on field_22789, and y is half of field_22790 minus 85,
        // clamped to at least 35; a height of 200 gives 15, which becomes 35.
        int x = this.field_22789 / 2 - 150; int y = Math.max(35, field_22790 / 2 - 85);
        button(x, y + 48, 145, "Фонарь: надеть / снять", Bridge::equip);
        button(x + 155, y + 48, 145, "Очки: надеть / снять", Bridge::goggles);
        button(x, y + 74, 145, "Переключить свет", () -> WhiteoutClient.lampOn = !WhiteoutClient.lampOn);
        button(x + 155, y + 74, 145, "Протереть очки", FrostOverlay::wipe);
        button(x, y + 100, 300, "Заменить батарейку", Bridge::replaceBattery);
        // The creative row is added only when a player exists and is creative, and it pushes the
        // Готово button down from y+126 to y+152.
        boolean creative = field_22787.field_1724 != null && field_22787.field_1724.method_68878();
        if (creative) button(x, y + 126, 300, "Креатив: переключить бесконечный заряд", Bridge::infinite);
        button(x, y + (creative ? 152 : 126), 300, "Готово", this::method_25419);
    }
    @Override public void method_25420(class_332 g, int mx, int my, float d) {}
    @Override public boolean method_25421() { return false; }
    @Override public void method_25394(class_332 g, int mx, int my, float d) {
        int y = Math.max(35, field_22790 / 2 - 85);
        // The translucent fill is painted before super draws the widgets, so the buttons appear on
        // top of it.
        g.method_25294(0, 0, field_22789, field_22790, 0xED101822);
        super.method_25394(g, mx, my, d);
        g.method_27534(field_22793, field_22785, field_22789 / 2, y - 24, 0xFFB4DCE8);
        for (int i = 0; i < 2; i++) {
            // Two slots sit 155 apart; slot 0 shows the headlamp and slot 1 the goggles, each
            // drawn only while worn.
            int x = field_22789 / 2 - 85 + i * 155;
            g.method_25294(x - 3, y - 3, x + 21, y + 21, 0xFF3C5161);
            if (i == 0 ? WhiteoutClient.equipped() : WhiteoutClient.goggles()) g.method_51427(new class_1799(i == 0 ? Whiteout.HEADLAMP : Whiteout.GOGGLES), x + 1, y + 1);
        }
        // ∞ is shown only for a creative player whose method_5845 value is in the snapshot's
        // infiniteBattery set.
        boolean infinite = field_22787.field_1724 != null && field_22787.field_1724.method_68878() && Bridge.snapshot.infiniteBattery.contains(field_22787.field_1724.method_5845());
        // The percentage is charge()*100/MAX_CHARGE rounded, so a charge of 75 with a maximum of
        // 300 shows 25%.
        g.method_25300(field_22793, UiLanguage.tr((WhiteoutClient.equipped() ? "Фонарь " + (WhiteoutClient.lampOn ? "ВКЛ" : "ВЫКЛ") : "Фонарь снят") + " · заряд " + (infinite ? "∞" : Math.round(WhiteoutClient.charge() * 100f / Bridge.MAX_CHARGE) + "%")), field_22789 / 2, y + 30, 0xFFB4C6D1);
    }
}
