/*
 * Full-screen radio panel with a paged list of channel buttons on the left, a message log on the
 * right and an input line with a send button below it. Layout sizes are recomputed from the screen
 * size on every build and every frame. Channels, the current channel and messages come from
 * RadioManager, and sending goes back through RadioManager.send. scroll and maxScroll are shared
 * between wheel input and rendering, and rendering recomputes and clamps both.
 */
package dev.whiteout.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class RadioScreen extends class_437 {
    private class_342 input;
    /**
     * Counts messages back from the newest; 0 shows the most recent rows.
     */
    private int scroll;
    /**
     * Set only by rendering, so the wheel cannot scroll until one frame has been drawn.
     */
    private int maxScroll;
    private int channelPage;

    public RadioScreen() {
        super(UiLanguage.text("РАЦИЯ"));
    }

    private int panelW() {
        // Caps the panel at 780 wide with a 12-pixel margin on each side; on an 854-wide screen it
        // is min(780, 830) = 780.
        return Math.min(780, this.field_22789 - 24);
    }

    private int panelH() {
        return Math.min(345, this.field_22790 - 24);
    }

    private int left() {
        return (this.field_22789 - panelW()) / 2;
    }

    private int top() {
        return (this.field_22790 - panelH()) / 2;
    }

    private int channelsW() {
        // A quarter of the panel, kept between 92 and 185; for w = 780, 195 is capped to 185.
        return Math.min(185, Math.max(92, panelW() / 4));
    }

    @Override
    protected void method_25426() {
        // Reads the old input's text before the widgets are rebuilt, so typed text survives a
        // channel switch or page change.
        String draft = input == null ? "" : input.method_1882();
        this.method_37067();
        int left = left();
        int top = top();
        int w = panelW();
        int h = panelH();
        int cw = channelsW();
        int cx = left + 10;
        int y = top + 43;
        int buttonWidth = cw - 20;
        List<String> channelIds = new ArrayList<>(RadioManager.channels());
        // Rows are 26 pixels apart, leaving 90 pixels for the header and the pager; with h = 345,
        // (345 - 90) / 26 = 9 channels per page.
        int perPage = Math.max(1, (h - 90) / 26);
        // Ceiling division with at least one page; 20 channels at 9 per page gives (20 + 8) / 9 =
        // 3 pages.
        int pages = Math.max(1, (channelIds.size() + perPage - 1) / perPage);
        // Clamped again because the channel list can shrink between builds and leave a stale page
        // index.
        channelPage = class_3532.method_15340(channelPage, 0, pages - 1);
        // Both subList bounds are capped at the list size, so the last, partial page takes no
        // out-of-range indexes.
        for (String id : channelIds.subList(Math.min(channelIds.size(), channelPage * perPage), Math.min(channelIds.size(), (channelPage + 1) * perPage))) {
            String label = id + " · " + RadioManagerLabel.name(id);
            String channelId = id;
            // id is copied into channelId for the lambda; selecting also resets scroll so the new
            // channel opens at its newest messages.
            this.method_37063(class_4185.method_46430(UiLanguage.text(label), b -> { RadioManager.select(channelId); scroll = 0; method_41843(); })
                    .method_46434(cx, y, buttonWidth, 22).method_46431());
            y += 26;
        }
        // The pager buttons are added only when there is more than one page, each half the channel
        // column wide.
        if (pages > 1) {
            this.method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> { channelPage = Math.max(0, channelPage - 1); method_41843(); })
                    .method_46434(cx, top + h - 34, buttonWidth / 2 - 2, 22).method_46436(class_7919.method_47407(UiLanguage.text("Предыдущие частоты"))).method_46431());
            this.method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> { channelPage = Math.min(pages - 1, channelPage + 1); method_41843(); })
                    .method_46434(cx + buttonWidth / 2 + 2, top + h - 34, buttonWidth / 2 - 2, 22)
                    .method_46436(class_7919.method_47407(UiLanguage.text("Следующие частоты"))).method_46431());
        }

        int ix = left + cw + 12;
        int sendW = Math.min(82, Math.max(66, w / 9));
        int iy = top + h - 34;
        // Fills the space between the channel column and the send button, at least 20 wide; with w
        // = 780, cw = 185 and sendW = 82 this gives 780 - 12 - 82 - 8 - 197 = 481.
        int inputWidth = Math.max(20, left + w - 12 - sendW - 8 - ix);
        input = new class_342(this.field_22793, ix, iy, inputWidth, 24, UiLanguage.text("Сообщение"));
        // Limits the input to 180 characters.
        input.method_1880(180);
        input.method_1852(draft);
        input.method_47404(UiLanguage.text("Передача на выбранной частоте..."));
        this.method_37063(input);
        this.method_37063(class_4185.method_46430(UiLanguage.text("Передать"), b -> transmit())
                .method_46434(ix + inputWidth + 8, iy, sendW, 24).method_46431());
    }

    private void transmit() {
        // Blank or whitespace-only text is not sent.
        if (input != null && !input.method_1882().isBlank()) {
            RadioManager.send(input.method_1882());
            input.method_1852("");
            scroll = 0;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel notch moves one row, toward older messages when vertical is positive, within
        // 0 to maxScroll; any nonzero vertical counts as one step.
        this.scroll = class_3532.method_15340(this.scroll + (vertical > 0.0 ? 1 : -1), 0, this.maxScroll);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes: 256 is Escape, and 257 and 335 are Enter and keypad Enter, which send
        // only when the input passes its method_25370 check.
        if (keyCode == 256) {
            this.method_25419();
            return true;
        }
        if ((keyCode == 257 || keyCode == 335) && this.input != null && this.input.method_25370()) {
            this.transmit();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD8060A10);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        int w = panelW();
        int h = panelH();
        int right = left + w;
        int bottom = top + h;
        int cw = channelsW();
        int ix = left + cw + 12;

        guiGraphics.method_25294(left, top, right, bottom, 0xED111923);
        guiGraphics.method_25294(left, top, right, top + 34, 0xFF1B2B37);
        guiGraphics.method_25294(left + cw, top + 34, right, bottom, 0xFF0B1118);
        guiGraphics.method_27535(this.field_22793, UiLanguage.text("РАЦИЯ // WHITEOUT"), left + 14, top + 11, 0xFFC7E6EF);

        String channel = RadioManager.currentChannel();
        String channelName = channel == null ? "нет сигнала" : RadioManagerLabel.name(channel);
        guiGraphics.method_27535(this.field_22793, UiLanguage.text(channel == null ? "--.-" : channel + " MHz"), ix, top + 48, 0xFFD77CFF);
        guiGraphics.method_27535(this.field_22793, UiLanguage.text(channelName), ix, top + 65, 0xFF8FAAB8);
        if (w > 500) guiGraphics.method_27535(this.field_22793, UiLanguage.text("● ПРИЁМ"), right - 74, top + 12, 0xFF9FE2B0);

        List<RadioManager.Message> all = new ArrayList<>(RadioManager.messages());
        int y = top + 88;
        int inputY = top + h - 34;
        int messageBottom = inputY - 8;
        int rowH = 42;
        // Rows are 42 pixels; with h = 345 the log runs from top + 88 to top + 303, so 215 / 42 =
        // 5 rows fit.
        int maxLines = Math.max(1, (messageBottom - y) / rowH);
        this.maxScroll = Math.max(0, all.size() - maxLines);
        this.scroll = class_3532.method_15340(this.scroll, 0, this.maxScroll);
        // With 12 messages and 5 rows, maxScroll is 7; scroll 0 shows indexes 7 to 11 and scroll 7
        // shows 0 to 4.
        int start = Math.max(0, all.size() - maxLines - this.scroll);
        int end = Math.min(all.size(), start + maxLines);
        RadioManager.Message hovered = null;
        for (int i = start; i < end; i++) {
            RadioManager.Message message = all.get(i);
            int bx = ix;
            int bw = Math.max(80, right - bx - 12);
            int bh = 34;
            if (mouseX >= bx && mouseX < bx + bw && mouseY >= y && mouseY < y + bh) hovered = message;
            guiGraphics.method_25294(bx, y, bx + bw, y + bh, message.outgoing() ? 0xE0182530 : 0xE0121B25);
            guiGraphics.method_27535(this.field_22793, UiLanguage.text(message.speaker()), bx + 8, y + 5, message.outgoing() ? 0xFF9DD8E8 : 0xFFD77CFF);
            int nameWidth = this.field_22793.method_1727(message.speaker()) + 15;
            int timeReserve = 44;
            // Leaves room for the speaker name and a 44-pixel time column, and never goes below
            // 30; longer text is cut to this width.
            int textWidth = Math.max(30, bw - nameWidth - timeReserve - 10);
            String display = this.field_22793.method_27523(message.text(), textWidth);
            guiGraphics.method_27535(this.field_22793, UiLanguage.text(display), bx + nameWidth, y + 5, 0xFFEEF5F7);
            guiGraphics.method_27535(this.field_22793, UiLanguage.text(message.time()), bx + bw - 40, y + 20, 0xFF718694);
            y += rowH;
        }
        if (maxScroll > 0) {
            // A one-based position out of maxScroll + 1, shown only when the log can scroll.
            String pos = (scroll + 1) + "/" + (maxScroll + 1);
            guiGraphics.method_27535(this.field_22793, UiLanguage.text(pos), right - this.field_22793.method_1727(pos) - 12, top + 65, 0xFF718694);
        }

        // Widgets are drawn after the log, and the tooltip after the widgets, so the full hovered
        // message shows on top of everything.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        if (hovered != null) {
            List<net.minecraft.class_5481> tooltip = this.field_22793.method_1728(UiLanguage.text(hovered.speaker() + ": " + hovered.text()), Math.min(320, this.field_22789 - 30));
            guiGraphics.method_51447(this.field_22793, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
