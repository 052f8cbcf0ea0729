/*
 * Translates Russian interface strings to English at runtime when English mode is on, and keeps
 * the chosen mode in a one-word text file. init loads the saved mode, toggle flips it and writes
 * it back, and tr (and text, which wraps tr) passes each displayed string through two tables
 * filled once in the static initializer. The first table is a whole-string map that is checked
 * first. The second is a list of substring replacements applied from the longest key to the
 * shortest. All state is static and shared by every caller, and English stays off until init reads
 * "en" or toggle is called.
 */
package dev.whiteout.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Final and never instantiated, so every caller shares the one copy of the language flag and of
 * both tables held by the loaded class.
 */
public final class UiLanguage {
    /**
     * Relative path, so it resolves against the process working directory. The file holds one
     * token: toggle writes "en" for English and "ru" otherwise.
     */
    private static final Path FILE = Path.of("config", "whiteout", "ui-language.txt");
    /**
     * Starts as false, so tr returns its input unchanged until init reads "en" or toggle switches
     * the mode. tr reads this flag on every call.
     */
    private static boolean english;
    /**
     * Whole-string translations, consulted before any substring work. These field initializers sit
     * above the static block and run before it, so the block's exact and replace calls find the
     * collections already created; if the block were placed above these declarations, those calls
     * would see null.
     */
    private static final Map<String, String> EXACT = new HashMap<>();
    /**
     * Substring pairs that the sort at the end of the static block orders from longest key to
     * shortest. List.sort is stable, so keys of equal length keep the order they were registered
     * in. Duplicate keys are kept; after the first copy has replaced every occurrence, a later
     * copy of the same key finds nothing left to change.
     */
    private static final List<Map.Entry<String, String>> REPLACE = new ArrayList<>();

    private UiLanguage() {
    }

    /**
     * Applies the saved choice. The file content is trimmed and compared case-insensitively, so
     * "en", "EN\n" or " en " all select English, and any other content, "ru" included, selects
     * Russian. When the file is absent, the flag keeps whatever value it already had.
     */
    public static void init() {
        try {
            if (Files.exists(FILE)) {
                // Files.readString decodes as UTF-8 and throws on malformed bytes. That exception,
                // like any read failure, lands in the empty catch and leaves the flag unchanged,
                // so init never throws.
                english = Files.readString(FILE, StandardCharsets.UTF_8).trim().equalsIgnoreCase("en");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Exposes the same flag that tr consults, as last set by init or toggle.
     */
    public static boolean english() {
        return english;
    }

    /**
     * Changes the in-memory mode first and persists it afterwards. If writing fails, the new mode
     * still holds for this session, but the file keeps the earlier token, and that earlier token
     * is what a later init would load.
     */
    public static void toggle() {
        english = !english;
        try {
            // Creates config/whiteout when it is missing, because writeString does not create
            // parent directories. Directories that already exist are not an error.
            Files.createDirectories(FILE.getParent());
            // Uses the default open options, which create the file or truncate it, so the file
            // ends up holding only the new token. init trims, so the trailing newline does not
            // affect the comparison.
            Files.writeString(FILE, english ? "en\n" : "ru\n", StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /**
     * Names the language the next toggle would switch to. In English mode it offers the Russian
     * interface, and in Russian mode it offers English. Both labels are returned as literal text
     * and do not pass through tr.
     */
    public static String toggleLabel() {
        return english ? "Русский интерфейс" : "Translate to English";
    }

    /**
     * Translates first and then hands the resulting plain string to class_2561.method_43470,
     * returning its class_5250. The language is chosen at the moment of this call.
     */
    public static class_5250 text(String value) {
        return class_2561.method_43470(tr(value));
    }

    /**
     * Returns the EXACT value when the whole string is a key. Otherwise it runs every REPLACE pair
     * over the string in sorted order. Matching is case-sensitive and by plain substring, so
     * labels, prefixes and units embedded in a longer message are translated, while names, numbers
     * and other text between them stay as they are.
     */
    public static String tr(String value) {
        // Russian mode, null and empty input all return the argument itself, so null stays null
        // and neither table is touched.
        if (!english || value == null || value.isEmpty()) return value;
        // An exact hit ends the work, and the replacement loop never sees that string. This keeps
        // whole sentences whose words are also short keys from being translated word by word.
        String exact = EXACT.get(value);
        if (exact != null) return exact;
        String out = value;
        // Each pair works on the output of the pairs before it. Example: for "Фонарь ВКЛ · заряд
        // 42%", the key " · заряд " (9 chars) runs first, then "Фонарь " (7), then "ВКЛ" (3),
        // giving "Headlamp ON · charge 42%".
        for (Map.Entry<String, String> e : REPLACE) {
            // String.replace swaps every non-overlapping occurrence, scanning from the start to
            // the end, so a key that appears twice in one message is translated both times.
            if (out.contains(e.getKey())) out = out.replace(e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * Map.put overwrites any earlier value for the same key, so if a key were registered twice the
     * last registration would win.
     */
    private static void exact(String ru, String en) {
        EXACT.put(ru, en);
    }

    /**
     * Appends without checking for duplicates. The list position comes from the length sort at the
     * end of the static block, and call order matters only among keys of equal length.
     */
    private static void replace(String ru, String en) {
        REPLACE.add(Map.entry(ru, en));
    }

    static {
        // All entries are registered during class initialization, which completes before any
        // static method of this class can run, and the list is sorted once, at the end. An entry
        // added after that sort would not be placed by length. Exact entries are always checked
        // before the list wherever they appear here, so exact and replace calls can be mixed in
        // any order.
        exact("МЕТЕОРЕЗОНАТОР", "METEORESONATOR");
        exact("WHITEOUT · ЦЕЛИ", "WHITEOUT · OBJECTIVES");
        exact("WHITEOUT DIRECTOR · СЦЕНЫ", "WHITEOUT DIRECTOR · SCENES");
        exact("Whiteout Director · Сцены", "Whiteout Director · Scenes");
        exact("Whiteout Director · Триггеры", "Whiteout Director · Triggers");
        exact("Whiteout Director · событие", "Whiteout Director · Event");
        exact("Whiteout Director · действие актёра", "Whiteout Director · Actor action");
        // Maps to itself. As an exact hit it still returns at once, which keeps the string out of
        // the replacement pass.
        exact("Whiteout Director · Easy NPC", "Whiteout Director · Easy NPC");
        exact("Whiteout Director · Easy NPC actor", "Whiteout Director · Easy NPC actor");
        exact("Whiteout · Plot Tools", "Whiteout · Plot Tools");
        exact("Вырезы зоны", "Zone cutouts");
        exact("Forest Loop · переходы", "Forest Loop · Transitions");
        exact("Forest Loop · настройка прохода", "Forest Loop · Route setup");
        exact("Текущая цель", "Current objective");
        exact("Нет открытой активной цели", "No active objective");
        exact("Выполнено", "Completed");
        exact("Пока ничего", "Nothing yet");
        exact("Укрытие и огонь согревают", "Shelter and fire keep you warm");
        exact("События настраиваются отдельно", "Events are configured separately");
        exact("Включи событие «Глаза в темноте»", "Enable the 'Eyes in the dark' event");
        exact("Создай или выбери зону", "Create or select a zone");
        exact("Иди и осматривайся обычным способом", "Walk and look around normally");
        // The whole hint is matched exactly. Its parts "сохранить", "отменить" and "лимит 5 мин"
        // are also replacement keys, which translate the same words when they appear inside other
        // strings.
        exact("F8: сохранить · F9: отменить · лимит 5 мин", "F8: save · F9: cancel · 5 min limit");
        exact("Сохранённые катсцены", "Saved cutscenes");
        exact("Новая сцена", "New scene");
        exact("Маршрутная дистанция считается по записанным клеткам Heatmap; без записи показывается только прямая.", "Route distance is estimated from recorded Heatmap cells; without a recording only straight-line distance is shown.");
        exact("Snow Naturalizer использует плавный noise + наносы по ветру; модовые/строительные блоки не трогает при защите построек.", "Snow Naturalizer uses smooth noise + wind drifts; modded/building blocks are left untouched when building protection is enabled.");
        exact("BlockState + BlockEntity NBT сохраняются · Undo персональный для редактора", "BlockState + BlockEntity NBT are preserved · Undo is per editor");
        exact("Plot Tools доступны только в креативе.", "Plot Tools are available only in Creative mode.");
        exact("Whiteout: редакторы доступны только в креативе.", "Whiteout editors are available only in Creative mode.");
        exact("Метеорезонатор доступен только в креативе.", "The Meteoresonator is available only in Creative mode.");
        exact("Whiteout: сначала подключись к миру/серверу.", "Whiteout: connect to a world/server first.");
        exact("Whiteout: слишком большой пакет редактора.", "Whiteout: editor packet is too large.");
        exact("Whiteout: сервер не поддерживает сетевой протокол мода. Проверь одинаковую версию мода на сервере и клиенте.", "Whiteout: the server does not support this mod network protocol. Make sure client and server use the same Whiteout version.");
        // The key ends in the middle of a sentence, after "(лимит ", so it matches as the opening
        // part of a longer message. Whatever text follows it is left as it is.
        replace("Mass Apply копирует A относительно master. Plot Sync копирует весь master (лимит ", "Mass Apply copies A relative to the master. Plot Sync copies the entire master (limit ");
        replace("Snow Naturalizer × plots отправлен", "Snow Naturalizer × plots sent");
        replace("Vegetation Naturalizer × plots отправлен", "Vegetation Naturalizer × plots sent");
        replace("Snow Naturalizer отправлен", "Snow Naturalizer sent");
        replace("Vegetation Naturalizer отправлен", "Vegetation Naturalizer sent");
        replace("Mass Apply отправлен", "Mass Apply sent");
        replace("Plot Sync отправлен", "Plot Sync sent");
        replace("Move отправлен на сервер", "Move sent to server");
        replace("Swap отправлен на сервер", "Swap sent to server");
        replace("Запись маршрутов включена", "Route recording enabled");
        replace("Запись маршрутов выключена", "Route recording disabled");
        replace("Точка сохранена: ", "Point saved: ");
        replace("Нужно поставить обе точки области", "Set both region points");
        replace("Сначала выбери плот", "Select a plot first");
        replace("Поставь POI 1 и POI 2", "Set POI 1 and POI 2");
        replace("POI и выбранный плот должны быть в одном измерении", "POIs and the selected plot must be in the same dimension");
        replace("Выбранная область должна полностью находиться внутри мастер-плота.", "The selected region must be fully inside the master plot.");
        replace("Для Swap области должны быть одинакового размера.", "Swap regions must be the same size.");
        replace("Swap Regions работает только внутри одного измерения.", "Swap Regions works only within one dimension.");
        replace("Swap Regions: области не должны пересекаться.", "Swap Regions: regions must not overlap.");
        replace("UNDO последнее действие", "UNDO last action");
        replace("Уникальный seed на плот", "Unique seed per plot");
        replace("Снег · применить сюда", "Snow · apply here");
        replace("Снег · ко всем плотам", "Snow · apply to all plots");
        replace("Vegetation · применить сюда", "Vegetation · apply here");
        replace("Vegetation · ко всем плотам", "Vegetation · apply to all plots");
        replace("Постройки", "Buildings");
        replace("Под деревьями", "Under trees");
        replace("Тропы", "Paths");
        replace("Ветер", "Wind");
        replace("Исключения для применения ко всем плотам", "Exceptions for apply-to-all");
        replace("Исключения: plot_4, plot_8, plot_12", "Exceptions: plot_4, plot_8, plot_12");
        replace("Mass Apply: область A → остальные", "Mass Apply: region A → others");
        replace("Plot Sync: весь master → остальные", "Plot Sync: whole master → others");
        replace("Move A → B1 · очистить", "Move A → B1 · clear source");
        replace("Выполнить Move", "Run Move");
        // Maps to itself, so a match leaves the text unchanged. The pair has no visible effect on
        // the output.
        replace("Swap A ↔ B", "Swap A ↔ B");
        replace("Heal Forest Edge A", "Heal Forest Edge A");
        replace("Heal Forest Edge B", "Heal Forest Edge B");
        // Registered after "Heal Forest Edge A" but, at 28 chars against 18, sorted ahead of it.
        // The shorter key maps to itself, so the Russian suffix would still be present for this
        // longer key even in the other order.
        replace("Heal Forest Edge A отправлен", "Heal Forest Edge A sent");
        replace("Heal Forest Edge B отправлен", "Heal Forest Edge B sent");
        exact("Smart Trees + Heal Forest Edge работают автоматически при Move/Swap · радиус 8 блоков", "Smart Trees + Heal Forest Edge run automatically on Move/Swap · 8-block radius");
        // As an exact entry, the full sentence is returned in one step. Through the replacement
        // list instead, its words "блоков" and "нет" would be handled by the short keys of the
        // same spelling, giving "blocks" and "none" inside an otherwise untranslated sentence.
        exact("BlockState + BlockEntity NBT сохраняются · Undo персональный для редактора · лимита блоков нет", "BlockState + BlockEntity NBT are preserved · Undo is per editor · no block-count limit");
        replace("Плот/геометрия", "Plot/geometry");
        // "не выбран" (9 chars) runs before "Плот: " (6), so "Плот: не выбран" first becomes
        // "Плот: not selected" and then "Plot: not selected".
        replace("Плот: ", "Plot: ");
        replace("Master: ", "Master: ");
        replace("не выбран", "not selected");
        replace("Обновить Heatmap", "Refresh Heatmap");
        replace("Очистить Heatmap", "Clear Heatmap");
        replace("Посчитать дистанцию POI", "Calculate POI distance");
        replace("POI 1 = я", "POI 1 = me");
        replace("POI 2 = я", "POI 2 = me");
        // At its length this key runs before "Обновить" and "нет", so those words inside it are
        // already replaced by the time the shorter keys are checked.
        replace("Heatmap: нет данных / нажми Обновить", "Heatmap: no data / press Refresh");
        // Case-sensitive, so it matches only the lowercase word. Capitalized forms such as
        // "Запись: " need their own entries.
        replace("запись", "recording");
        replace("Размер: ", "Size: ");
        replace("Имя", "Name");
        replace("Новый плот", "New plot");
        replace("Plot Tools · плот", "Plot Tools · Plot");
        replace("Plot Tools · новый плот", "Plot Tools · New plot");
        replace("Ранний preload", "Early preload");
        replace("блоков", "blocks");
        replace("+ Новая зона", "+ New zone");
        replace("Зона: ", "Zone: ");
        replace("Форма: ", "Shape: ");
        replace("ОТ → ДО (блоки)", "FROM → TO (blocks)");
        replace("СФЕРА", "SPHERE");
        replace("Переместиться в зону", "Teleport to zone");
        replace("От: X Y Z", "From: X Y Z");
        replace("До: X Y Z", "To: X Y Z");
        // The key contains the real minus sign and ellipsis characters. Text written with a
        // hyphen-minus or three dots would not match it.
        replace("Приоритет −999…999", "Priority −999…999");
        replace("Угол 1: я", "Corner 1: me");
        replace("Угол 2: я", "Corner 2: me");
        replace("Центр: моя позиция", "Center: my position");
        replace("Радиус 1–100", "Radius 1–100");
        replace("Туман", "Fog");
        replace("Снегопад", "Snowfall");
        replace("Дальность снега", "Snow distance");
        replace("Видимость", "Visibility");
        replace("Сильнейшая метель", "Extreme blizzard");
        replace("Укрытие", "Shelter");
        replace("Переход, блоков", "Transition, blocks");
        replace("Границы", "Boundaries");
        replace("Вырезы", "Cutouts");
        replace("На всю высоту зоны", "Full zone height");
        replace("Сохранить вырезы", "Save cutouts");
        replace("Координаты черновика сохраняются при закрытии меню", "Draft coordinates are kept when the menu is closed");
        replace("Музыка", "Music");
        exact("Whiteout · Библиотека музыки", "Whiteout · Music Library");
        exact("Выбери слот и укажи .ogg — Whiteout подключит его сам.", "Choose a slot and select an .ogg file — Whiteout will set it up automatically.");
        exact("Выбери OGG-трек для Whiteout", "Choose an OGG track for Whiteout");
        replace("Библиотека", "Library");
        replace("Импорт .ogg", "Import .ogg");
        exact("Выбери Whiteout resource pack (.zip)", "Choose a Whiteout resource pack (.zip)");
        replace("Импорт пакета .zip", "Import pack .zip");
        replace("Нужен файл .zip", "A .zip file is required");
        replace("В ZIP не найдены music_slot_N.ogg", "No music_slot_N.ogg files were found in the ZIP");
        replace("Импортировано треков", "Tracks imported");
        replace("Не удалось импортировать ZIP", "ZIP import failed");
        // The same key is registered again further down with the same value. The later copy finds
        // nothing left once this one has run.
        replace("Сбросить", "Reset");
        replace("Встроенный трек", "Built-in track");
        replace("Пользовательский слот", "Custom slot");
        replace("импортирован", "imported");
        replace("возвращён к встроенному треку", "restored to built-in track");
        replace("Нужен файл .ogg", "An .ogg file is required");
        replace("Файл не найден", "File not found");
        replace("Файл не похож на OGG/Vorbis", "The file does not look like OGG/Vorbis");
        replace("Не удалось импортировать", "Import failed");
        replace("Не удалось сбросить слот", "Could not reset slot");
        // The longest of the "Задержка" keys, so this whole range hint is translated before
        // "Задержка, сек" or the bare word "Задержка" can match a part of it.
        replace("Задержка, сек. 0–3600", "Delay, sec. 0–3600");
        replace("Музыка, громкость", "Music volume");
        replace("Метель, громкость", "Blizzard volume");
        replace("Повтор", "Repeat");
        replace("Ветер / эмбиент", "Wind / ambience");
        replace("Событие", "Event");
        replace("Шанс", "Chance");
        replace("Бонус/промах", "Bonus/miss");
        replace("Макс. шанс", "Max chance");
        replace("Задержка 0–3600 с", "Delay 0–3600 s");
        replace("Интервал 5–3600 с", "Interval 5–3600 s");
        replace("Сброс событий", "Reset events");
        replace("Сброс pity", "Reset pity");
        replace("Pity сброшен для", "Pity reset for");
        replace("Проверить сейчас", "Test now");
        replace("Сила холода", "Cold strength");
        replace("Выносливость в мире", "World stamina");
        replace("Тест в креативе", "Test in Creative");
        replace("Тест: холод +25%", "Test: cold +25%");
        replace("Сброс холода и выносливости", "Reset cold and stamina");
        replace("Тип зоны", "Zone type");
        replace("ЖУТКАЯ", "EERIE");
        replace("ОБЫЧНАЯ", "NORMAL");
        replace("Жуткие звуки, громкость", "Eerie sounds volume");
        replace("Интервал звуков 5–600 с", "Sound interval 5–600 s");
        replace("Глаза: моя позиция", "Eyes: my position");
        replace("Проверить глаза", "Test eyes");
        replace("ЗАДАННЫЕ КООРДИНАТЫ", "FIXED COORDINATES");
        replace("ПЕРЕД ИГРОКОМ", "IN FRONT OF PLAYER");
        replace("Сохранить", "Save");
        replace("Точно удалить?", "Delete for sure?");
        replace("Удалить", "Delete");
        replace("Закрыть", "Close");
        replace("Лес: цикл", "Forest: loop");
        // "Зона: " (6) sorts ahead of this key (4), so "Зона: Лес" becomes "Zone: Лес", with the
        // colon form applied. The lowercase "зоны" inside other phrases is never touched by this
        // key.
        replace("Зона", "Zone");
        replace("Погода", "Weather");
        replace("Звук", "Sound");
        replace("Событ.", "Events");
        replace("Холод", "Cold");
        replace("Жуть", "Eerie");
        replace("Глаза", "Eyes");
        replace("Треск ветки", "Branch snap");
        replace("Силуэт", "Silhouette");
        replace("Сбой фонаря", "Headlamp flicker");
        replace("Чужие следы", "Strange tracks");
        replace("Лишние шаги", "Trailing footsteps");
        replace("Глаза в темноте", "Eyes in the dark");
        replace("Шум укрытия", "Shelter noise");
        replace("Затишье", "Lull");
        replace("Стук снаружи", "Knock outside");
        replace("Чужое дыхание", "Foreign breathing");
        // Sorted well ahead of "Выключено", so this hint becomes "Disabled — enable and save"
        // rather than "Disabled — включи и сохрани".
        replace("Выключено — включи и сохрани", "Disabled — enable and save");
        replace("Уже выполнено — доступен сброс", "Already completed — reset available");
        replace("Таймер идёт после закрытия меню", "Timer starts after closing the menu");
        replace("Введи X Y Z через пробел", "Enter X Y Z separated by spaces");
        replace("Проверь введённые числа.", "Check the entered numbers.");
        replace("Проверь числа и диапазоны.", "Check numbers and ranges.");
        replace("+ Вырезать участок", "+ Add cutout");
        replace("Удалить вырез", "Delete cutout");
        replace("Применить к черновику", "Apply to draft");
        replace("Название", "Name");
        replace("Вырез ", "Cutout ");
        replace("Лимит: 32 выреза", "Limit: 32 cutouts");
        replace("+ Новая цель", "+ New objective");
        replace("Основное", "General");
        replace("Логика", "Logic");
        // The shortest "Тест" key, so "Тест в креативе", "Тест: холод +25%" (16 chars) and the
        // other longer test labels are replaced as whole phrases first. This key only catches the
        // word "Тест" where they left it.
        replace("Тест", "Test");
        replace("Название цели", "Objective title");
        replace("Описание", "Description");
        replace("Текст обновления", "Update text");
        replace("Скрытая", "Hidden");
        replace("Активная цель мира", "World active objective");
        replace("Запустить", "Start");
        replace("Обновить", "Update");
        replace("Завершить", "Complete");
        replace("Провалить", "Fail");
        replace("Сбросить", "Reset");
        replace("Conditions / Actions", "Conditions / Actions");
        replace("Все Conditions должны быть true для запуска цели.", "All Conditions must be true to start the objective.");
        replace("Actions меняют Story Variables автоматически.", "Actions modify Story Variables automatically.");
        replace("Для UPDATE заполни текст обновления", "Fill in update text for UPDATE");
        // Registered before "НЕАКТИВНА" and "НЕ ВЫПОЛНЕНЫ". Only the length sort ensures that
        // those longer keys run first.
        replace("АКТИВНА", "ACTIVE");
        replace("ВЫПОЛНЕНА", "COMPLETED");
        replace("ПРОВАЛЕНА", "FAILED");
        replace("ВЫПОЛНЕНЫ", "COMPLETED");
        replace("+ Создать сцену", "+ Create scene");
        replace("Редактировать выбранную", "Edit selected");
        replace("▶ Проиграть выбранную", "▶ Play selected");
        replace("Триггеры запуска", "Launch triggers");
        replace("Удалить выбранную", "Delete selected");
        replace("Перезагрузить JSON", "Reload JSON");
        replace("Готово", "Done");
        replace("ID новой сцены", "New scene ID");
        replace("камера", "camera");
        replace("события", "events");
        replace("триггеры", "triggers");
        replace("Записать свободную камеру", "Record free camera");
        replace("Записать Player POV", "Record Player POV");
        replace("LookAt · цель камеры", "LookAt · camera target");
        replace("Действие NPC / актёра", "NPC / actor action");
        replace("Список событий · удалить", "Event list · delete");
        replace("Повторить сохранение дубля", "Retry saving take");
        replace("Назад", "Back");
        replace("Несохранённых дублей нет", "No unsaved takes");
        replace("Запись свободной камеры", "Free camera recording");
        replace("Запись от первого лица", "Player POV recording");
        replace("Обработка", "Processing");
        replace("Покачивание POV", "POV head bob");
        replace("Скорость свободной камеры, блоков/сек", "Free camera speed, blocks/sec");
        replace("Начать новый дубль · F8 завершить", "Start new take · F8 to finish");
        replace("Скорость 0.2–20", "Speed 0.2–20");
        replace("Запись не начата: нужен креатив, без активной сцены", "Recording did not start: Creative mode required and no scene may be active");
        replace("спринт: быстрее", "sprint: faster");
        replace("сохранить", "save");
        replace("отменить", "cancel");
        replace("лимит 5 мин", "5 min limit");
        replace("Director: сцена не сохранена", "Director: scene was not saved");
        replace("Director: сцена не удалена. Проверь JSON и latest.log.", "Director: scene was not deleted. Check JSON and latest.log.");
        replace("Director: сцена удалена: ", "Director: scene deleted: ");
        replace("Director: не сохранено", "Director: not saved");
        replace("Director: сохранено ", "Director: saved ");
        replace("Director: сохранён дубль ", "Director: take saved ");
        replace("Director: запись отменена.", "Director: recording cancelled.");
        replace("Director: запись слишком короткая.", "Director: recording is too short.");
        replace("Director: катсцена не найдена: ", "Director: cutscene not found: ");
        replace("Director: ключ камеры @ ", "Director: camera key @ ");
        replace("Director: ключ удалён", "Director: key deleted");
        replace("Director: рядом с курсором нет ключа (±2 сек)", "Director: no key near cursor (±2 sec)");
        replace("Director: координаты должны быть в виде X Y Z, например: 120 64 -35", "Director: coordinates must be X Y Z, for example: 120 64 -35");
        replace("Director: неверный UUID NPC", "Director: invalid NPC UUID");
        replace("Director: неверный UUID/параметры актёра", "Director: invalid actor UUID/parameters");
        replace("Director: событие не сохранено", "Director: event was not saved");
        replace("Director: триггер не сохранён", "Director: trigger was not saved");
        replace("Director: триггер сохранён: ", "Director: trigger saved: ");
        replace("Director: такой Trigger ID уже существует", "Director: this Trigger ID already exists");
        replace("Director: туман/видимость сохранены для ", "Director: fog/visibility saved for ");
        replace("Система", "System");
        replace("+ Переход", "+ Transition");
        replace("Изменить", "Edit");
        replace("Направление", "Direction");
        replace("Вход в область", "Enter region");
        replace("Выход из области", "Exit region");
        replace("Вход A: X Y Z", "Entry A: X Y Z");
        replace("Вход B: X Y Z", "Entry B: X Y Z");
        // Same key and value as the earlier "До: X Y Z" entry. After the first copy has replaced
        // every occurrence, this one finds nothing.
        replace("До: X Y Z", "To: X Y Z");
        replace("Да, слышу.", "Yes, I hear you.");
        replace("Если меня слышно — ответь.", "If you can hear me, answer.");
        replace("В городе связь ещё работает. Дальше по трассе — не знаю.", "The signal still works in town. Farther down the road — I don't know.");
        replace("Друг", "Friend");
        replace("Диспетчер", "Dispatcher");
        replace("Аварийный канал", "Emergency channel");
        replace("Без ответа", "No reply");
        replace("Выбор игрока", "Player choice");
        replace("Добавить реплику", "Add line");
        replace("Добавить ответ", "Add reply");
        replace("Говорящий", "Speaker");
        // Short key, so longer phrases that start with the same word, such as "Диалог авто: " or
        // "Диалог не сохранён…", are handled before this one is checked.
        replace("Диалог", "Dialogue");
        replace("ID диалога", "Dialogue ID");
        // This short uppercase key runs near the end of the list, after uppercase phrases that
        // contain the same letters, such as "ЗАДАННЫЕ КООРДИНАТЫ", have already been replaced. Any
        // "ДА" still left, also inside a word, becomes "YES".
        replace("ДА", "YES");
        replace("НЕТ", "NO");
        replace("ВКЛ", "ON");
        replace("ВЫКЛ", "OFF");
        replace("Включено", "Enabled");
        // Catches the bare word only. Longer hints that begin with it, like "Выключено — включи и
        // сохрани", sort earlier.
        replace("Выключено", "Disabled");
        replace("Ошибка", "Error");
        replace("Неверное число", "Invalid number");
        replace("Число должно быть конечным", "Number must be finite");
        replace(" блоков", " blocks");
        // The leading space is part of the key, so it matches " сек" only after a space or number,
        // while the longer "сек" phrases such as "Старт, сек" run earlier.
        replace(" сек", " sec");
        replace("Сначала включи тест в креативе", "Enable Creative testing first");
        replace("бл.", "blocks");
        replace("< Вырез", "< Cutout");
        replace("A = здесь", "A = here");
        replace("B = здесь", "B = here");
        replace("Отмена", "Cancel");
        replace("отсчётов", "samples");
        replace("+ Новый", "+ New");
        replace("A1 = я", "A1 = me");
        replace("A2 = я", "A2 = me");
        replace("B1 = я", "B1 = me");
        replace("B2 = я", "B2 = me");
        replace("Heatmap обновлён: ", "Heatmap refreshed: ");
        replace("Анализ", "Analysis");
        replace("Запрошен Undo", "Undo requested");
        replace("Натурализация", "Naturalization");
        replace("Область для одиночного применения: ", "Single-apply region: ");
        replace("Плоты", "Plots");
        replace("Регионы", "Regions");
        replace("СНЕГ: seed", "SNOW: seed");
        replace("След. страница", "Next page");
        replace("Сначала поставь B1", "Set B1 first");
        replace("Точно?", "Sure?");
        replace("весь выбранный плот", "entire selected plot");
        replace("деревья %", "trees %");
        replace("добавить %", "add %");
        replace("пятна", "patches");
        replace("разброс", "variation");
        replace("сугробы %", "drifts %");
        replace("Заполнять голые: ", "Fill bare: ");
        replace("Без лысин: ", "No bare spots: ");
        replace("убрать траву %", "remove ground cover %");
        replace("Кнопки теста сначала сохраняют текущие настройки.", "Test buttons save the current settings first.");
        // At 12 chars this key sorts ahead of "ВЫПОЛНЕНЫ" (9), giving "NOT COMPLETED" instead of
        // "НЕ COMPLETED".
        replace("НЕ ВЫПОЛНЕНЫ", "NOT COMPLETED");
        // At 9 chars this key sorts ahead of "АКТИВНА" (7) and gives "INACTIVE". If "АКТИВНА" ran
        // first, the text would become "НЕACTIVE", and no key matches the leftover "НЕ".
        replace("НЕАКТИВНА", "INACTIVE");
        replace("Не удалось изменить статус", "Failed to change status");
        replace("Не удалось сбросить цель", "Failed to reset objective");
        replace("Новая цель", "New objective");
        replace("Открывается: /whiteout objectives", "Opens with: /whiteout objectives");
        replace("Проверь поля цели", "Check the objective fields");
        replace("Сбросить цель в НЕАКТИВНА", "Reset objective to INACTIVE");
        replace("Создай или выбери цель слева", "Create or select an objective on the left");
        replace("Статус: ", "Status: ");
        replace("Такой ID уже существует", "This ID already exists");
        replace("Условия запуска + START actions", "Start conditions + START actions");
        replace("Условия запуска: ", "Start conditions: ");
        replace("Цель · complete actions", "Objective · complete actions");
        replace("Цель · fail actions", "Objective · fail actions");
        replace("Цель · update actions", "Objective · update actions");
        replace("Цель · запуск", "Objective · start");
        // Lowercase only. "Условия запуска: нет" becomes "Start conditions: нет" through the
        // 17-char key, and then "Start conditions: none" here. A capitalized "Нет" is not matched
        // by this key.
        replace("нет", "none");
        replace("туман Director", "Director fog");
        replace("+ Ключ камеры здесь", "+ Camera key here");
        replace("Director 2 · запись / LookAt / актёры", "Director 2 · recording / LookAt / actors");
        replace("Проверь ID и latest.log.", "Check the ID and latest.log.");
        replace("Длина (сек)", "Length (sec)");
        replace("Загрузить / создать", "Load / create");
        replace("Камера: ", "Camera: ");
        replace("Курсор (сек)", "Cursor (sec)");
        replace("Поставить курсор = сейчас", "Set cursor = now");
        replace("Туман / видимость катсцены", "Cutscene fog / visibility");
        replace("Удалить ближний ключ", "Delete nearest key");
        replace("■ Стоп", "■ Stop");
        replace("▶ Проиграть", "▶ Play");
        replace("актёры", "actors");
        replace("видимость", "visibility");
        replace("ближний", "nearest");
        replace("A: здесь", "A: here");
        replace("B: здесь", "B: here");
        replace("Пересечь вход в сторону: ", "Cross entry toward: ");
        replace("Центр выхода X Y Z", "Exit center X Y Z");
        replace("Я: выход", "Me: exit");
        replace("ПОЛЯРНОЕ СНАРЯЖЕНИЕ", "POLAR GEAR");
        replace("Фонарь: надеть / снять", "Headlamp: equip / remove");
        replace("Очки: надеть / снять", "Goggles: equip / remove");
        replace("Заменить батарейку", "Replace battery");
        replace("Креатив: переключить бесконечный заряд", "Creative: toggle infinite battery");
        replace("Переключить свет", "Toggle light");
        replace("Протереть очки", "Wipe goggles");
        replace("Фонарь снят", "Headlamp removed");
        replace("Фонарь ", "Headlamp ");
        replace(" · заряд ", " · charge ");
        replace("Кто ты?", "Who are you?");
        replace("Не удалось загрузить dialogues.json: ", "Failed to load dialogues.json: ");
        replace("Не удалось сохранить диалог ", "Failed to save dialogue ");
        replace("Нет. Я всё ещё здесь.", "No. I'm still here.");
        replace("Новая сюжетная реплика.", "New story line.");
        replace("Тогда иди к старой станции. Дальше объясню по рации.", "Then go to the old station. I'll explain the rest over the radio.");
        replace("Ты меня вообще слышишь?", "Can you even hear me?");
        replace("Эй. Наконец-то ты пришёл.", "Hey. You finally made it.");
        replace("Я думал, ты уже ушёл.", "I thought you'd already left.");
        replace("Enter / Space — дальше", "Enter / Space — continue");
        replace("Enter — закончить", "Enter — finish");
        // At 8 chars this key sorts ahead of "РАЦИЯ" (5), so "[РАЦИЯ] Друг" becomes "[RADIO] Друг"
        // and then "[RADIO] Friend" once "Друг" is applied.
        replace("[РАЦИЯ] ", "[RADIO] ");
        replace("Ответ...", "Reply...");
        // The match is by substring, so "Вы" also changes the start of any word beginning with
        // those letters that no longer key has already consumed. A new string containing such
        // words needs its own longer key to be translated as a whole.
        replace("Вы", "You");
        // A single letter, so it runs after every longer key and changes each capital "Я" still
        // present, whether or not it stands as a word.
        replace("Я", "Me");
        // Ends with a trailing space, so it matches as a leading part, and whatever follows it is
        // left untranslated.
        replace("Очки обмерзают — протри клавишей ", "Goggles are frosting over — wipe with ");
        replace("Глаза дальше 128 блоков — подойди ближе", "Eyes are more than 128 blocks away — move closer");
        replace("Глаза закрыты препятствием — измени позицию", "Eyes are blocked — change position");
        replace("Глаза уже появились", "Eyes are already active");
        replace("Для дыхания нет свободного места рядом", "No free space nearby for breathing event");
        replace("Для затишья выбери жуткий тип зоны", "Choose an eerie zone type for the lull event");
        replace("Для следов нужен снег впереди игрока", "Tracks require snow in front of the player");
        replace("Для стука нужна стена или дверь в пределах 6 блоков", "Knock event needs a wall or door within 6 blocks");
        replace("Для шума укрытия нужна сильнейшая метель снаружи", "Shelter noise needs an extreme blizzard outside");
        replace("Лишние шаги ждут, пока игрок остановится", "Trailing footsteps wait until the player stops");
        replace("Не найдено видимое свободное место для глаз", "No visible free spot found for the eyes");
        replace("Неизвестное событие", "Unknown event");
        replace("Проверь громкость «Окружение»", "Check the Ambient volume");
        replace("Сначала выбери зону", "Select a zone first");
        replace("Стук работает внутри зоны-укрытия", "Knock works inside a shelter zone");
        replace("Чужое дыхание ждёт остановки игрока", "Foreign breathing waits until the player stops");
        replace("Чужое дыхание уже звучит", "Foreign breathing is already playing");
        replace("Шум укрытия работает внутри зоны-укрытия", "Shelter noise works inside a shelter zone");
        replace("Цель выполнена", "Objective completed");
        replace("Цель обновлена", "Objective updated");
        replace("Цель провалена", "Objective failed");
        replace("Цели", "Objectives");
        replace("Канал свободен.", "Channel is clear.");
        replace("Лесная частота", "Forest frequency");
        replace("Не удалось загрузить radio.json: ", "Failed to load radio.json: ");
        replace("Неизвестно", "Unknown");
        replace("СИГНАЛ", "SIGNAL");
        replace("Передать", "Transmit");
        replace("Передача на выбранной частоте...", "Transmitting on selected frequency...");
        replace("Предыдущие частоты", "Previous frequencies");
        replace("РАЦИЯ // WHITEOUT", "RADIO // WHITEOUT");
        replace("РАЦИЯ", "RADIO");
        replace("Следующие частоты", "Next frequencies");
        replace("Сообщение", "Message");
        replace("нет сигнала", "no signal");
        replace("● ПРИЁМ", "● RECEIVING");
        replace("Whiteout · Реплика ", "Whiteout · Line ");
        replace("Аватар", "Avatar");
        replace("Диалог не сохранён. Проверь dialogues.json и latest.log; черновик оставлен открытым.", "Dialogue was not saved. Check dialogues.json and latest.log; the draft remains open.");
        replace("Другой диалог", "Other dialogue");
        replace("Задержка, тики", "Delay, ticks");
        // The shortest of the "Задержка" family. "Задержка, тики" runs first and yields "Delay,
        // ticks"; this key only catches the bare word where the longer forms did not match.
        replace("Задержка", "Delay");
        replace("Команда", "Command");
        replace("Новая реплика.", "New line.");
        replace("Новый ответ", "New reply");
        replace("Ответ игрока", "Player reply");
        replace("Ответ: ", "Reply: ");
        replace("Ответ ", "Reply ");
        replace("Преднаписанный ответ игрока", "Prewritten player reply");
        replace("Преднаписанный ответ", "Prewritten reply");
        replace("Предыдущая реплика", "Previous line");
        replace("Предыдущий ответ", "Previous reply");
        replace("Рация", "Radio");
        replace("Следующая реплика", "Next line");
        // At 11 chars this key sorts ahead of "Следующая" (9), so "Следующая №3" becomes "Next
        // #3".
        replace("Следующая №", "Next #");
        replace("Следующий ответ", "Next reply");
        replace("Следующая", "Next");
        replace("Сохр.", "Save");
        replace("Сохранить диалог", "Save dialogue");
        replace("Текст реплики", "Line text");
        replace("Удалить ответ", "Delete reply");
        replace("Удалить реплику", "Delete line");
        replace("Частота", "Frequency");
        replace("Shift+ПКМ по NPC открывает настройки Easy NPC; обычный ПКМ запускает сюжет.", "Shift+RMB on an NPC opens Easy NPC settings; normal RMB starts the story interaction.");
        replace("Редактор реплик", "Dialogue editor");
        replace("Тест диалога", "Test dialogue");
        replace("Не удалось загрузить story_npcs.json: ", "Failed to load story_npcs.json: ");
        replace("Не удалось сохранить story_npcs.json: ", "Failed to save story_npcs.json: ");
        replace("Выносливость", "Stamina");
        replace("Переведи дыхание", "Catch your breath");
        replace(" · ПКМ: редактор", " · RMB: editor");
        replace("Whiteout · вне зон · ПКМ: редактор", "Whiteout · outside zones · RMB: editor");
        replace("бокс ", "box ");
        replace("радиус ", "radius ");
        replace("Запись: ", "Recording: ");
        replace("Whiteout: неизвестный экран редактора: ", "Whiteout: unknown editor screen: ");
        replace("Whiteout: эффект фонаря недоступен; подробности в latest.log.", "Whiteout: headlamp effect unavailable; see latest.log for details.");
        // Matches only with exactly the spacing shown between letters and between words. Text with
        // any other spacing would not match.
        replace("Б Е Л А Я   М Г Л А", "W H I T E O U T");
        replace("ПАУЗА", "PAUSED");
        replace("С Н А Р У Ж И   В С Ё   Е Щ Ё   М Е Т Е Л Ь", "T H E   B L I Z Z A R D   I S   S T I L L   O U T S I D E");
        replace("СИГНАЛ ПОТЕРЯН", "SIGNAL LOST");
        replace("Для силуэта нет видимой свободной поверхности рядом", "No visible free surface nearby for silhouette");
        replace("Надень фонарь перед проверкой сбоя", "Equip the headlamp before testing flicker");
        replace("Проверка доступна в креативе", "Testing is available in Creative mode");
        replace("Проверка: событие запущено", "Test: event started");
        replace("Проверь громкость «Окружение» и звуковое устройство", "Check Ambient volume and your audio device");
        replace("Сначала включи фонарь", "Turn on the headlamp first");
        replace("Сначала замени батарейку", "Replace the battery first");
        replace("Director · действие актёра", "Director · Actor action");
        replace("UUID актёра", "Actor UUID");
        replace("Бежать в точку", "Run to point");
        replace("Выбранный NPC", "Selected NPC");
        replace("Добавить событие", "Add event");
        replace("Ждать", "Wait");
        replace("Идти в точку", "Walk to point");
        replace("Лимит/ждать, сек", "Limit/wait, sec");
        replace("Остановить", "Stop");
        replace("Скорость 0.1–2", "Speed 0.1–2");
        replace("Смотреть в точку", "Look at point");
        replace("Смотреть на игрока", "Look at player");
        replace("Сначала выбери NPC", "Select an NPC first");
        replace("Событие не сохранено", "Event was not saved");
        replace("Старт 0–1800 сек, длительность 0–600 сек", "Start 0–1800 sec, duration 0–600 sec");
        replace("Старт, сек", "Start, sec");
        replace("Точка = моя позиция", "Point = my position");
        replace("Точка назначения X Y Z", "Destination point X Y Z");
        replace("Extra: канал для RADIO", "Extra: RADIO channel");
        replace("Target: UUID для Easy NPC; speaker для RADIO", "Target: UUID for Easy NPC; speaker for RADIO");
        replace("Время (сек)", "Time (sec)");
        replace("Время, сек", "Time, sec");
        exact("Автозакрытие после печати, сек", "Auto-close after typing, sec");
        // The 13-char key runs before "Диалог" and "ДА", so "Диалог авто: ДА" becomes "Dialogue
        // auto: ДА" and then "Dialogue auto: YES".
        replace("Диалог авто: ", "Dialogue auto: ");
        exact("Значение / ID диалога", "Value / dialogue ID");
        exact("Авто-режим: текст печатается как обычно и сам исчезает; катсцена не останавливается.", "Auto mode: text types normally and disappears on its own; the cutscene keeps playing.");
        replace("Для NPC анимации: type EASY_NPC_ANIMATION, value = имя анимации, target = UUID.", "For NPC animation: type EASY_NPC_ANIMATION, value = animation name, target = UUID.");
        replace("Значение", "Value");
        replace("Тип: ", "Type: ");
        replace("События катсцены", "Cutscene events");
        replace("Удаление не сохранено", "Deletion was not saved");
        replace("Удалить выбранное", "Delete selected");
        replace("Проверь значения", "Check values");
        replace("Whiteout Director: демо-сцена. Координаты камеры лучше заменить в редакторе.", "Whiteout Director: demo scene. Replace camera coordinates in the editor.");
        replace("Катсцена с таким ID уже существует: ", "A cutscene with this ID already exists: ");
        replace("Катсцена ", "Cutscene ");
        replace("Не удалось восстановить ", "Failed to restore ");
        replace("Не удалось загрузить Whiteout Director: ", "Failed to load Whiteout Director: ");
        replace("Не удалось переименовать катсцену: ", "Failed to rename cutscene: ");
        replace("Не удалось сохранить катсцену ", "Failed to save cutscene ");
        replace("Не удалось удалить катсцену ", "Failed to delete cutscene ");
        replace("Осталась резервная копия удалённой сцены: ", "A backup of the deleted scene remains: ");
        // The key contains the literal "%.1f" placeholder, so it matches only text that still
        // holds that placeholder, not a string in which a number has already been formatted in.
        replace("%.1f с", "%.1f s");
        replace("Дубль не записан на диск. Он сохранён в памяти: повтори сохранение в Director 2.", "Take was not written to disk. It is kept in memory: retry saving in Director 2.");
        replace("Сначала сохрани предыдущий дубль кнопкой «Повторить сохранение».", "Save the previous take first with 'Retry saving take'.");
        replace("LookAt: нужен UUID цели", "LookAt: target UUID is required");
        replace("LookAt: сила 0–1, плавность 0–5 сек", "LookAt: strength 0–1, smoothing 0–5 sec");
        replace("Неверная точка актёра", "Invalid actor point");
        replace("Неверная цель LookAt", "Invalid LookAt target");
        replace("Неверное покачивание камеры", "Invalid camera bob");
        replace("Неверный UUID актёра", "Invalid actor UUID");
        replace("Скорость: 0.1–2", "Speed: 0.1–2");
        replace("Слишком много ключей камеры", "Too many camera keys");
        replace("Укажи UUID актёра", "Enter actor UUID");
        replace("NPC / сущность", "NPC / entity");
        replace("UUID / сигнал", "UUID / signal");
        replace("Задержка, сек", "Delay, sec");
        replace("Катсцена", "Cutscene");
        replace("Область", "Region");
        replace("Сигнал", "Signal");
        replace("Тест сцены", "Test scene");
        replace("Точка A", "Point A");
        replace("Точка B", "Point B");
        replace("Не удалось загрузить триггеры катсцен: ", "Failed to load cutscene triggers: ");
        replace("Не удалось сохранить триггеры катсцен: ", "Failed to save cutscene triggers: ");
        replace("ПКМ по NPC/сущности", "RMB on NPC/entity");
        replace("Сюжетный сигнал", "Story signal");
        replace("+ ПКМ по NPC / сущности", "+ RMB on NPC / entity");
        replace("+ Сюжетный сигнал", "+ Story signal");
        replace("Выбран: ", "Selected: ");
        replace("Назад к сценам", "Back to scenes");
        replace("Редактировать выбранный", "Edit selected");
        replace("Сбросить Once выбранного", "Reset selected Once");
        replace("Сохранённые триггеры", "Saved triggers");
        replace("ТРИГГЕРЫ · ", "TRIGGERS · ");
        replace("Триггер не сохранён: проверь JSON и latest.log.", "Trigger was not saved: check JSON and latest.log.");
        replace("Триггер не удалён: проверь JSON и latest.log.", "Trigger was not deleted: check JSON and latest.log.");
        replace("Удалить выбранный", "Delete selected");
        replace("Director · Туман и видимость", "Director · Fog and visibility");
        replace("Director: не сохранено, проверь latest.log", "Director: not saved, check latest.log");
        replace("Взять текущие параметры зоны", "Use current zone parameters");
        replace("Плавное включение", "Fade in");
        replace("Плавное выключение", "Fade out");
        replace("Свой туман в катсцене: ", "Custom cutscene fog: ");
        replace("Сохранить и назад", "Save and back");
        replace("ТУМАН / ВИДИМОСТЬ КАТСЦЕНЫ", "CUTSCENE FOG / VISIBILITY");
        replace("Whiteout Director: Easy NPC не установлен.", "Whiteout Director: Easy NPC is not installed.");
        replace("Назад в Easy NPC", "Back to Easy NPC");
        replace("Применить pose", "Apply pose");
        replace("Тест идёт через optional Easy NPC bridge; Whiteout не требует Easy NPC для запуска.", "The test uses the optional Easy NPC bridge; Whiteout does not require Easy NPC to run.");
        replace("LookAt · слежение камеры", "LookAt · camera tracking");
        replace("UUID видимой сущности / NPC", "Visible entity / NPC UUID");
        replace("Взять выбранного NPC", "Use selected NPC");
        replace("Плавность 0–5 сек", "Smoothing 0–5 sec");
        replace("Сила 0–100%", "Strength 0–100%");
        replace("Смещение цели X Y Z", "Target offset X Y Z");
        replace("Сначала ПКМ по NPC или наведи на сущность", "RMB an NPC first or aim at an entity");
        replace("Сохранение не удалось", "Save failed");
        replace("Точка = позиция глаз", "Point = eye position");
        replace("Точка X Y Z", "Point X Y Z");
        replace("Цель: ", "Target: ");
        replace("Включён: ", "Enabled: ");
        replace("Проверь поля", "Check fields");
        replace("Точка 1 = моя позиция", "Point 1 = my position");
        replace("Точка 2 = моя позиция", "Point 2 = my position");
        replace("Director: событие не сохранено, проверь latest.log", "Director: event was not saved, check latest.log");
        replace("Director: триггер не сохранён, проверь latest.log", "Director: trigger was not saved, check latest.log");
        // At 17 chars this key runs before "Катсцена " (9). So "Катсцена intro не загрузилась: bad
        // json" becomes "Катсцена intro failed to load: bad json" and then "Cutscene intro failed
        // to load: bad json". After that, the shorter "Катсцена" key has nothing left to match.
        replace(" не загрузилась: ", " failed to load: ");
        // Longest keys first, so whole phrases are replaced before their shorter parts.
        REPLACE.sort((a, b) -> Integer.compare(b.getKey().length(), a.getKey().length()));
    }
}
