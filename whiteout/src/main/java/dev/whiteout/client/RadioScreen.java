/*
 * Draws a radio panel: a left column of paged channel buttons, and on the right the selected
 * channel's header, the newest messages that fit, and a text field with a send button. All content
 * comes from RadioManager. method_25426 rebuilds the widgets from the channel list, and the
 * channel and page buttons call method_41843 after changing the selection or page. method_25394
 * recomputes the layout from the screen size and stores maxScroll, which the mouse-wheel handler
 * clamps against. scroll counts how many messages the view is moved back from the newest one.
 */
package dev.whiteout.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Frequency-radio interface. Channel messages come from RadioManager. */
public final class RadioScreen extends class_437 {
    private class_342 input;
    /**
     * Offset in messages from the newest one; 0 shows the latest messages.
     */
    private int scroll;
    /**
     * Set by method_25394 on every draw, so wheel clamping uses the message count from the last
     * drawn frame.
     */
    private int maxScroll;
    /**
     * Zero-based index of the page of channel buttons shown; it is clamped on each rebuild.
     */
    private int channelPage;

    public RadioScreen() { super(UiLanguage.text("РАЦИЯ")); }

    /** Panel width: at most 780, keeping 12px to each screen edge. */
    private int panelW() { return Math.min(780, field_22789 - 24); }
    /**
     * Panel height: at most 345, keeping 12px to the top and bottom edges.
     */
    private int panelH() { return Math.min(345, field_22790 - 24); }
    private int left() { return (field_22789 - panelW()) / 2; }
    private int top() { return (field_22790 - panelH()) / 2; }
    /**
     * The channel column is a quarter of the panel width, held between 92 and 185px.
     */
    private int channelsW() { return Math.min(185, Math.max(92, panelW() / 4)); }

    @Override protected void method_25426() {
        // The old field's text is read before the widgets are recreated, so a typed draft survives
        // channel changes, paging and resizes.
        String draft = input == null ? "" : input.method_1882();
        method_37067();
        int left = left(), top = top(), right = left + panelW(), panelH = panelH(), channelsW = channelsW();
        int channelsX = left + 10, y = top + 43, buttonWidth = channelsW - 20;
        ArrayList<String> channelIds = new ArrayList<>(RadioManager.channels());
        // Buttons are spaced 26px apart in the panel height minus 90px for the header and the
        // paging row; a 345px panel fits (345-90)/26 = 9 per page, so 20 channels make 3 pages.
        int perPage = Math.max(1, (panelH - 90) / 26);
        int pages = Math.max(1, (channelIds.size() + perPage - 1) / perPage);
        // Clamped because the channel count or panel height may have shrunk since the page was
        // last chosen.
        channelPage = class_3532.method_15340(channelPage, 0, pages - 1);
        // Both subList bounds are capped at the list size, so the last page can be partial and an
        // out-of-range start gives an empty slice.
        for (String id : channelIds.subList(Math.min(channelIds.size(), channelPage * perPage), Math.min(channelIds.size(), (channelPage + 1) * perPage))) {
            String label = id + " · " + RadioManagerLabel.name(id);
            // Choosing a channel resets scroll so the newest messages of that channel are shown.
            method_37063(class_4185.method_46430(UiLanguage.text(label), b -> { RadioManager.select(id); scroll = 0; method_41843(); }).method_46434(channelsX, y, buttonWidth, 22).method_46431()); y += 26;
        }
        // Paging buttons appear only when the channels do not fit on one page; each takes half the
        // column width less a 2px gap.
        if (pages > 1) {
            method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> { channelPage = Math.max(0, channelPage - 1); method_41843(); }).method_46434(channelsX, top + panelH - 34, buttonWidth / 2 - 2, 22).method_46436(class_7919.method_47407(UiLanguage.text("Предыдущие частоты"))).method_46431());
            method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> { channelPage = Math.min(pages - 1, channelPage + 1); method_41843(); }).method_46434(channelsX + buttonWidth / 2 + 2, top + panelH - 34, buttonWidth / 2 - 2, 22).method_46436(class_7919.method_47407(UiLanguage.text("Следующие частоты"))).method_46431());
        }

        int rx = left + channelsW + 12, rw = right - rx - 12, bottom = top + panelH;
        // The send button is a ninth of the panel width, kept between 66 and 82px; a 780px panel
        // gives 86, capped to 82.
        int sendW = Math.min(82, Math.max(66, panelW() / 9));
        int inputY = bottom - 34;
        // The input takes the rest of the message-area width but never less than 20px.
        int inputW = Math.max(20, rw - sendW - 8);
        // The field is limited to 180 characters, and the saved draft is restored into it.
        input = new class_342(field_22793, rx, inputY, inputW, 24, UiLanguage.text("Сообщение")); input.method_1880(180); input.method_1852(draft); input.method_47404(UiLanguage.text("Передача на выбранной частоте...")); method_37063(input);
        method_37063(class_4185.method_46430(UiLanguage.text("Передать"), b -> transmit()).method_46434(rx + inputW + 8, inputY, sendW, 24).method_46431());
    }

    /**
     * Sends to the current channel and clears the field; if no channel is selected, RadioManager
     * drops the text, but the field is still cleared.
     */
    private void transmit() { if (input != null && !input.method_1882().isBlank()) { RadioManager.send(input.method_1882()); input.method_1852(""); scroll = 0; } }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel event moves one message whatever its size: a positive value moves to older
        // messages, and zero or negative moves toward the newest.
        scroll = class_3532.method_15340(scroll + (vertical > 0 ? 1 : -1), 0, maxScroll); return true;
    }

    @Override public boolean method_25404(class_11908 key) {
        int keyCode = key.comp_4795(), scanCode = key.comp_4796(), modifiers = key.comp_4797();
        // Key code 256 closes the screen through method_25419 before any widget sees the key.
        if (keyCode == 256) { method_25419(); return true; }
        // Codes 257 and 335 send the message only while the input field has focus; otherwise the
        // key is passed on.
        if ((keyCode == 257 || keyCode == 335) && input != null && input.method_25370()) { transmit(); return true; }
        return super.method_25404(key);
    }

    /**
     * Paints a translucent full-screen fill; method_25394 calls this itself before drawing the
     * panel.
     */
    @Override public void method_25420(class_332 g, int mx, int my, float delta) { g.method_25294(0, 0, field_22789, field_22790, 0xD8060A10); }
    @Override public void method_25394(class_332 g, int mx, int my, float pt) {
        method_25420(g, mx, my, pt); int left = left(), top = top(), right = left + panelW(), bottom = top + panelH(); int channelsW = channelsW(); int rx = left + channelsW + 12;
        g.method_25294(left, top, right, bottom, 0xED111923); g.method_25294(left, top, right, top + 34, 0xFF1B2B37); g.method_25294(left + channelsW, top + 34, right, bottom, 0xFF0B1118);
        g.method_27535(field_22793, UiLanguage.text("РАЦИЯ // WHITEOUT"), left + 14, top + 11, 0xFFC7E6EF);
        String channel = RadioManager.currentChannel(); String name = channel == null ? "нет сигнала" : RadioManagerLabel.name(channel);
        // With no channel selected, the header shows "--.-" and "нет сигнала" instead of a
        // frequency and name.
        g.method_27535(field_22793, UiLanguage.text(channel == null ? "--.-" : channel + " MHz"), rx, top + 48, 0xFFD77CFF); g.method_27535(field_22793, UiLanguage.text(name), rx, top + 65, 0xFF8FAAB8);
        // The status badge is drawn only when the panel is wider than 500px.
        if (panelW() > 500) g.method_27535(field_22793, UiLanguage.text("● ПРИЁМ"), right - 74, top + 12, 0xFF9FE2B0);

        // Rows are 42px apart, from 88px below the panel top to 8px above the input; a 345px panel
        // fits (303-88)/42 = 5 rows.
        List<RadioManager.Message> all = new ArrayList<>(RadioManager.messages()); int y = top + 88, inputY = top + panelH() - 34, bottomBoundary = inputY - 8, rowH = 42; int maxLines = Math.max(1, (bottomBoundary - y) / rowH);
        // Chooses the window of messages to show: with 12 messages and 5 rows, maxScroll is 7,
        // scroll 0 shows indices 7..11 (the newest), and scroll 7 shows 0..4. scroll is clamped
        // again because the message count may have changed since the last wheel event.
        maxScroll = Math.max(0, all.size() - maxLines); scroll = class_3532.method_15340(scroll, 0, maxScroll); int start = Math.max(0, all.size() - maxLines - scroll), end = Math.min(all.size(), start + maxLines);
        RadioManager.Message hovered = null;
        for (int i = start; i < end; i++) {
            RadioManager.Message m = all.get(i); int bx = rx, bw = Math.max(80, right - bx - 12), bh = 34;
            // Hit-tests only the 34px box of each row, so the 8px gap between rows shows no
            // tooltip.
            if (mx >= bx && mx < bx + bw && my >= y && my < y + bh) hovered = m;
            g.method_25294(bx, y, bx + bw, y + bh, m.outgoing() ? 0xE0182530 : 0xE0121B25);
            g.method_27535(field_22793, UiLanguage.text(m.speaker()), bx + 8, y + 5, m.outgoing() ? 0xFF9DD8E8 : 0xFFD77CFF);
            // Text starts 15px past the speaker name, with 44px kept free for the time; it is
            // never narrower than 30px.
            int nameW = field_22793.method_1727(m.speaker()) + 15, timeReserve = 44, textW = Math.max(30, bw - nameW - timeReserve - 10);
            String display = field_22793.method_27523(m.text(), textW);
            g.method_27535(field_22793, UiLanguage.text(display), bx + nameW, y + 5, 0xFFEEF5F7);
            g.method_27535(field_22793, UiLanguage.text(m.time()), bx + bw - 40, y + 20, 0xFF718694); y += rowH;
        }
        if (maxScroll > 0) {
            // Position indicator: it reads 1/8 at the newest messages when maxScroll is 7, and is
            // hidden when everything fits.
            String pos = (scroll + 1) + "/" + (maxScroll + 1); g.method_27535(field_22793, UiLanguage.text(pos), right - field_22793.method_1727(pos) - 12, top + 65, 0xFF718694);
        }
        // Widgets are drawn after the rows so they appear on top of them, and the tooltip is drawn
        // last so it covers the widgets.
        super.method_25394(g, mx, my, pt);
        // The tooltip shows the full speaker and text wrapped to at most 320px, which reveals text
        // that was cut off in the row.
        if (hovered != null) g.method_51447(field_22793, field_22793.method_1728(UiLanguage.text(hovered.speaker() + ": " + hovered.text()), Math.min(320, field_22789 - 30)), mx, my);
    }
    /**
     * Returns false here, where ObjectivesScreen returns true.
     */
    @Override public boolean method_25421() { return false; }
}
