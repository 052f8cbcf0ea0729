/*
 * Edits one dialogue script as a working copy. The constructor deep-copies the stored lines into
 * lines, and the screen shows one line at a time through shared text fields. Moving between lines
 * or choices, switching the reply mode, resizing and saving each first write the visible fields
 * back into lines through saveCurrentLine, then refill the fields from the target through loadLine
 * or loadReplyFields. The reply fields serve three modes: no reply, a list of player choices
 * edited one at a time through workingChoices, or one automatic reply with a delay.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class StoryDialogueEditorScreen extends class_437 {
    /**
     * loadLine derives the mode from the stored line, and an autoReply wins over choices. The mode
     * button cycles NONE, CHOICES, AUTO.
     */
    private enum ReplyMode { NONE, CHOICES, AUTO }
    private final class_437 parent;
    /**
     * defaultSpeaker falls back to scriptId when it is null or blank. It fills blank speaker
     * fields on save and seeds new lines.
     */
    private final String scriptId, defaultSpeaker;
    /**
     * The constructor always adds at least one line and deleteLine refuses to remove the last, so
     * lines is never empty while the screen is open.
     */
    private final List<DialogueManager.Line> lines = new ArrayList<>();
    /**
     * choiceIndex points into workingChoices and is reset to 0 whenever another line is loaded.
     */
    private int lineIndex, choiceIndex;
    private ReplyMode replyMode = ReplyMode.NONE;
    /**
     * When radio is set the line is saved with source "radio" and the trimmed channel text;
     * otherwise it gets source "npc" and an empty channel.
     */
    private boolean radio;

    private class_342 speakerField, textField, avatarField, channelField, replyField, delayField, nextField, commandField, dialogueField;
    private class_4185 modeButton, sourceButton, choicePrev, choiceNext, choiceAdd, choiceDelete, choiceLogic;
    /**
     * Holds the choices of the current line only; loadLine replaces it with a copy of that line's
     * list, and saveCurrentLine writes it back in CHOICES mode.
     */
    private List<DialogueManager.Choice> workingChoices = new ArrayList<>();

    public StoryDialogueEditorScreen(class_437 parent, String scriptId, String defaultSpeaker) {
        super(UiLanguage.text("Whiteout Story Editor"));
        this.parent = parent;
        this.scriptId = scriptId;
        this.defaultSpeaker = defaultSpeaker == null || defaultSpeaker.isBlank() ? scriptId : defaultSpeaker;
        DialogueManager.Script script = DialogueManager.findById(scriptId);
        // A script that cannot be found is created through ensureScript before its lines are
        // copied.
        if (script == null) script = DialogueManager.ensureScript(scriptId, this.defaultSpeaker);
        // Each line is deep-copied, so edits stay local until saveAll stores them.
        for (DialogueManager.Line line : script.lines()) lines.add(copyLine(line));
        if (lines.isEmpty()) lines.add(blankLine());
    }

    @Override
    protected void method_25426() {
        // The width is capped at 620 with 12 px margins; on a 500 px wide screen w is 476 and x is
        // 12.
        int w = Math.min(620, this.field_22789 - 24), x = (this.field_22789 - w) / 2, y = 30;
        speakerField = field(x,y,w-192,"Говорящий",96);
        avatarField = field(x+w-186,y,40,"Аватар",4);
        // Toggling the source relabels the button and shows or hides the channel field.
        sourceButton = method_37063(class_4185.method_46430(class_2561.method_43473(), b -> { radio=!radio; updateSourceLabel(); updateVisibility(); }).method_46434(x+w-140,y,64,20).method_46431());
        channelField = field(x+w-70,y,70,"Частота",24);
        textField = field(x,y+30,w,"Текст реплики",1024);

        modeButton = method_37063(class_4185.method_46430(class_2561.method_43473(), b -> {
            // Entering CHOICES with no choices adds a placeholder so the fields have something to
            // edit. Entering AUTO with a blank reply fills sample text, because saveCurrentLine
            // keeps no auto reply whose text is blank.
            saveCurrentLine(); replyMode = switch(replyMode){ case NONE->ReplyMode.CHOICES; case CHOICES->ReplyMode.AUTO; case AUTO->ReplyMode.NONE; }; if(replyMode==ReplyMode.CHOICES&&workingChoices.isEmpty()){workingChoices.add(new DialogueManager.Choice("Новый ответ", -1,"","")); choiceIndex=0;} if(replyMode==ReplyMode.AUTO&&replyField.method_1882().isBlank()) replyField.method_1852("Преднаписанный ответ игрока"); updateModeLabel(); loadReplyFields(); updateVisibility();
        }).method_46434(x,y+60,w-120,20).method_46431());

        replyField = field(x,y+90,w,"Ответ игрока",512);
        delayField = field(x,y+120,90,"Задержка",6);
        nextField = field(x+96,y+120,90,"Следующая",6);
        commandField = field(x+192,y+120,w-192,"Команда",512);
        dialogueField = field(x,y+150,w,"Другой диалог",96);
        choiceLogic = method_37063(class_4185.method_46430(UiLanguage.text("Условия / действия ответа"), b -> openChoiceLogic()).method_46434(x,y+180,w,20).method_46431());
        // The four choice buttons fill the 120 px left to the right of the mode button on the same
        // row.
        choicePrev = method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> changeChoice(-1)).method_46436(tip("Предыдущий ответ")).method_46434(x+w-114,y+60,24,20).method_46431());
        choiceNext = method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> changeChoice(1)).method_46436(tip("Следующий ответ")).method_46434(x+w-84,y+60,24,20).method_46431());
        choiceAdd = method_37063(class_4185.method_46430(UiLanguage.text("+"), b -> addChoice()).method_46436(tip("Добавить ответ")).method_46434(x+w-54,y+60,24,20).method_46431());
        choiceDelete = method_37063(class_4185.method_46430(UiLanguage.text("−"), b -> deleteChoice()).method_46436(tip("Удалить ответ")).method_46434(x+w-24,y+60,24,20).method_46431());

        // bw splits the bottom row into six slots with 6 px gaps; for w = 476, bw is 80 and each
        // button is 74 wide.
        int bottom=this.field_22790-30, bw=(w+6)/6;
        method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> changeLine(-1)).method_46436(tip("Предыдущая реплика")).method_46434(x,bottom,bw-6,20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> changeLine(1)).method_46436(tip("Следующая реплика")).method_46434(x+bw,bottom,bw-6,20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("+"), b -> addLine()).method_46436(tip("Добавить реплику")).method_46434(x+bw*2,bottom,bw-6,20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("−"), b -> deleteLine()).method_46436(tip("Удалить реплику")).method_46434(x+bw*3,bottom,bw-6,20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Сохр."), b -> saveAll()).method_46436(tip("Сохранить диалог")).method_46434(x+bw*4,bottom,bw-6,20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Назад"), b -> method_25419()).method_46434(x+bw*5,bottom,bw-6,20).method_46431());
        // This must come after every widget exists, since loadLine fills the fields and
        // updateVisibility reads the buttons.
        loadLine();
    }

    private static class_7919 tip(String text) { return class_7919.method_47407(UiLanguage.text(text)); }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // If the widgets are built again, loadLine refills them from lines, so the current field
        // text has to be stored first or it is lost.
        saveCurrentLine(); super.method_25410(client, width, height);
    }

    private class_342 field(int x, int y, int w, String hint, int max) {
        // Width is kept at 40 or more, so narrow screens cannot give a field zero or negative
        // width.
        class_342 box = new class_342(this.field_22793, x,y,Math.max(40,w),20,UiLanguage.text(hint));
        box.method_1880(max); method_37063(box); return box;
    }

    private void loadLine() {
        // The index is clamped into range before the lookup.
        DialogueManager.Line line = lines.get(Math.max(0, Math.min(lineIndex, lines.size()-1)));
        speakerField.method_1852(line.speaker()); textField.method_1852(line.text()); avatarField.method_1852(line.avatar());
        radio = line.radio(); channelField.method_1852(line.channel() == null ? "" : line.channel());
        // The choice list is copied, so edits never touch the stored line's list. With no choices,
        // choiceIndex clamps to 0.
        workingChoices = new ArrayList<>(line.choices()==null ? List.of() : line.choices()); choiceIndex=Math.max(0,Math.min(choiceIndex,Math.max(0,workingChoices.size()-1)));
        if(line.autoReply()!=null) replyMode=ReplyMode.AUTO; else if(!workingChoices.isEmpty()) replyMode=ReplyMode.CHOICES; else replyMode=ReplyMode.NONE;
        // A negative next is shown as an empty field.
        if(replyMode==ReplyMode.AUTO){DialogueManager.AutoReply a=line.autoReply(); replyField.method_1852(a.text()); delayField.method_1852(Integer.toString(a.delayTicks())); nextField.method_1852(a.next()>=0 ? Integer.toString(a.next()) : ""); commandField.method_1852(a.command()==null ? "" : a.command()); dialogueField.method_1852(a.dialogue()==null ? "" : a.dialogue());} else loadReplyFields();
        updateSourceLabel(); updateModeLabel(); updateVisibility();
    }
    /**
     * CHOICES shows the selected choice with an empty delay, because choices carry no delay. NONE
     * clears every reply field. AUTO leaves the fields as they are, so text already typed survives
     * a mode switch.
     */
    private void loadReplyFields(){if(replyMode==ReplyMode.CHOICES&&!workingChoices.isEmpty()){DialogueManager.Choice c=workingChoices.get(choiceIndex); replyField.method_1852(c.text()); delayField.method_1852(""); nextField.method_1852(c.next()>=0 ? Integer.toString(c.next()) : ""); commandField.method_1852(c.command()==null ? "" : c.command()); dialogueField.method_1852(c.dialogue()==null ? "" : c.dialogue());} else if(replyMode==ReplyMode.NONE){replyField.method_1852("");delayField.method_1852("");nextField.method_1852("");commandField.method_1852("");dialogueField.method_1852("");}}
    /**
     * Returns early before the widgets exist. Only the active mode's data is kept, so saving in
     * NONE or AUTO drops the line's choices. An AUTO reply parses delay with a default of 24 and
     * next with a default of -1. Blank speaker and avatar become defaultSpeaker and "?", and the
     * old line's colour is carried over.
     */
    private void saveCurrentLine(){if(speakerField==null||lines.isEmpty()) return; DialogueManager.Line old=lines.get(lineIndex); List<DialogueManager.Choice> choices=new ArrayList<>(); DialogueManager.AutoReply auto=null; if(replyMode==ReplyMode.CHOICES){saveCurrentChoiceFields(); choices.addAll(workingChoices);} else if(replyMode==ReplyMode.AUTO&&!replyField.method_1882().isBlank()) auto=new DialogueManager.AutoReply(replyField.method_1882(),parseInt(delayField.method_1882(),24),parseInt(nextField.method_1882(),-1),dialogueField.method_1882().trim(),commandField.method_1882().trim()); lines.set(lineIndex,new DialogueManager.Line(speakerField.method_1882().isBlank()?defaultSpeaker:speakerField.method_1882(),textField.method_1882(),avatarField.method_1882().isBlank()?"?":avatarField.method_1882(),old.color(),radio?"radio":"npc",radio?channelField.method_1882().trim():"",choices,auto));}
    /**
     * Blank text is stored as "..."; conditions, actions, effects and once come from the previous
     * choice, since this screen does not edit them.
     */
    private void saveCurrentChoiceFields(){if(workingChoices.isEmpty()) return; int i=Math.max(0,Math.min(choiceIndex,workingChoices.size()-1)); DialogueManager.Choice old=workingChoices.get(i); workingChoices.set(i,new DialogueManager.Choice(replyField.method_1882().isBlank()?"...":replyField.method_1882(),parseInt(nextField.method_1882(),-1),dialogueField.method_1882().trim(),commandField.method_1882().trim(),old.conditions(),old.actions(),old.effects(),old.once()));}
    /**
     * Writes the fields into the line before handing the choice to the logic screen, and the
     * result back into the line, since showing this screen again reloads it from the stored line.
     * The index is captured so the result goes back to the same slot.
     */
    private void openChoiceLogic(){if(replyMode!=ReplyMode.CHOICES||workingChoices.isEmpty()) return; saveCurrentLine(); int editIndex=Math.max(0,Math.min(choiceIndex,workingChoices.size()-1)); field_22787.method_1507(new DialogueChoiceLogicScreen(this,workingChoices.get(editIndex),updated->{workingChoices.set(editIndex,updated);saveCurrentLine();}));}
    /**
     * The line is saved even when the target is out of range, in which case the current line stays
     * shown.
     */
    private void changeLine(int delta){saveCurrentLine();int n=lineIndex+delta;if(n>=0&&n<lines.size()){lineIndex=n;choiceIndex=0;loadLine();}}
    private void addLine(){saveCurrentLine();lineIndex++;lines.add(lineIndex,blankLine());choiceIndex=0;loadLine();}
    /**
     * The removed line is not saved first, since its edits are discarded anyway; lineIndex clamps
     * to the new last line when the last one was removed.
     */
    private void deleteLine(){if(lines.size()<=1)return; lines.remove(lineIndex); lineIndex=Math.min(lineIndex,lines.size()-1); choiceIndex=0; loadLine();}
    /**
     * Saves the shown choice before moving; moving past either end does nothing else.
     */
    private void changeChoice(int delta){if(workingChoices.isEmpty())return; saveCurrentChoiceFields(); int n=choiceIndex+delta; if(n>=0&&n<workingChoices.size()){choiceIndex=n;loadReplyFields();}}
    /**
     * Adding a choice forces CHOICES mode, even from NONE or AUTO, and selects the new last
     * choice.
     */
    private void addChoice(){saveCurrentChoiceFields();workingChoices.add(new DialogueManager.Choice("Новый ответ",-1,"","")); choiceIndex=workingChoices.size()-1;replyMode=ReplyMode.CHOICES;updateModeLabel();loadReplyFields();updateVisibility();}
    /**
     * Removing the last choice drops the line back to NONE, which clears the reply fields.
     */
    private void deleteChoice(){if(workingChoices.isEmpty())return;workingChoices.remove(choiceIndex);if(workingChoices.isEmpty()){replyMode=ReplyMode.NONE;choiceIndex=0;}else choiceIndex=Math.min(choiceIndex,workingChoices.size()-1);updateModeLabel();loadReplyFields();updateVisibility();}
    /**
     * Aliases and NPC ids are taken from the stored script so that saving only replaces lines. On
     * failure the player is told and false is returned, which keeps the editor open.
     */
    private boolean saveAll(){saveCurrentLine();DialogueManager.Script old=DialogueManager.findById(scriptId);List<String>a=old==null?new ArrayList<>():new ArrayList<>(old.aliases());List<String>u=old==null?new ArrayList<>():new ArrayList<>(old.npcUuids());boolean saved=DialogueManager.saveScript(new DialogueManager.Script(scriptId,a,u,new ArrayList<>(lines)));if(!saved)Bridge.message("Диалог не сохранён. Проверь dialogues.json и latest.log; черновик оставлен открытым.");return saved;}
    /**
     * The null check covers calls made before the widgets exist.
     */
    private void updateModeLabel(){if(modeButton==null)return; String s=switch(replyMode){case NONE->"Без ответа";case CHOICES->"Выбор игрока";case AUTO->"Преднаписанный ответ";}; modeButton.method_25355(UiLanguage.text("Ответ: "+s));}
    private void updateSourceLabel(){if(sourceButton!=null)sourceButton.method_25355(UiLanguage.text(radio?"Рация":"NPC"));}
    /**
     * Each widget's visibility flag is also read by label, so hidden fields lose their captions
     * too.
     */
    private void updateVisibility(){if(replyField==null)return; boolean anyReply=replyMode!=ReplyMode.NONE; replyField.field_22764=anyReply;nextField.field_22764=anyReply;commandField.field_22764=anyReply;dialogueField.field_22764=anyReply; delayField.field_22764=replyMode==ReplyMode.AUTO; channelField.field_22764=radio; boolean choice=replyMode==ReplyMode.CHOICES; choicePrev.field_22764=choice;choiceNext.field_22764=choice;choiceAdd.field_22764=choice;choiceDelete.field_22764=choice;choiceLogic.field_22764=choice;}
    /**
     * The avatar is the first character of defaultSpeaker; a speaker "Scout" gives "S".
     */
    private DialogueManager.Line blankLine(){String avatar=defaultSpeaker.isBlank()?"?":defaultSpeaker.substring(0,1);return new DialogueManager.Line(defaultSpeaker,"Новая реплика.",avatar,0xFFD77CFF,"npc","",new ArrayList<>(),null);}
    /**
     * Conditions and actions are cloned by a JSON round trip through Store.GSON and effects
     * through copy(). Every choice is expected to have non-null condition, action and effect
     * lists.
     */
    private static DialogueManager.Line copyLine(DialogueManager.Line line){List<DialogueManager.Choice>choices=new ArrayList<>(); if(line.choices()!=null)for(var c:line.choices()){List<StoryRules.Condition>conditions=new ArrayList<>();for(StoryRules.Condition condition:c.conditions())conditions.add(Store.GSON.fromJson(Store.GSON.toJson(condition),StoryRules.Condition.class));List<StoryRules.Action>actions=new ArrayList<>();for(StoryRules.Action action:c.actions())actions.add(Store.GSON.fromJson(Store.GSON.toJson(action),StoryRules.Action.class));List<StoryEffects.Effect>effects=new ArrayList<>();for(StoryEffects.Effect effect:c.effects())effects.add(effect.copy());choices.add(new DialogueManager.Choice(c.text(),c.next(),c.dialogue(),c.command(),conditions,actions,effects,c.once()));}DialogueManager.AutoReply auto=line.autoReply()==null?null:new DialogueManager.AutoReply(line.autoReply().text(),line.autoReply().delayTicks(),line.autoReply().next(),line.autoReply().dialogue(),line.autoReply().command());return new DialogueManager.Line(line.speaker(),line.text(),line.avatar(),line.color(),line.source(),line.channel(),choices,auto);}
    /**
     * Blank or non-numeric input returns the fallback; " 40 " gives 40, while "4a" gives f.
     */
    private static int parseInt(String s,int f){try{return s==null||s.isBlank()?f:Integer.parseInt(s.trim());}catch(Exception e){return f;}}
    /**
     * The header counter is one-based, so the first of three lines reads 1 / 3. Reply captions are
     * drawn only outside NONE, and the choice caption shows the position, such as 2 / 4.
     */
    @Override public void method_25394(class_332 g,int mx,int my,float dt){super.method_25394(g,mx,my,dt);int w=Math.min(620,this.field_22789-24),x=(this.field_22789-w)/2;g.method_27534(field_22793,UiLanguage.text("Whiteout · Реплика "+(lineIndex+1)+" / "+lines.size()),this.field_22789/2,7,0xFFE7F0F4);label(g,speakerField,"Говорящий");label(g,avatarField,"Аватар");label(g,channelField,"Частота");label(g,textField,"Текст реплики");if(replyMode!=ReplyMode.NONE){label(g,replyField,replyMode==ReplyMode.CHOICES?"Ответ "+(choiceIndex+1)+" / "+workingChoices.size():"Ответ игрока");label(g,delayField,"Задержка, тики");label(g,nextField,"Следующая №");label(g,commandField,"Команда");label(g,dialogueField,"Другой диалог");}}
    /**
     * The caption sits 10 px above its field and is skipped when the field is hidden.
     */
    private void label(class_332 g,class_342 f,String text){if(f.field_22764)g.method_27535(field_22793,UiLanguage.text(text),f.method_46426(),f.method_46427()-10,0xFF8FA2AA);}
    /**
     * Closing saves first and returns to the parent only if the save succeeds.
     */
    @Override public void method_25419(){if(saveAll())field_22787.method_1507(parent);}
}
