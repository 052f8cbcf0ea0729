/*
 * Edits one director trigger on a working copy, so the stored trigger stays unchanged until a save
 * succeeds. The init method lays out text fields and buttons. Saving, testing and opening the
 * conditions or story-action screens each first call readFields to copy the typed text into the
 * trigger. Save checks for an ID clash, stores the trigger, deletes the old entry when the ID
 * changed, resets its completion state and returns to the parent screen. Test closes the screen
 * and runs the effects, then the scene.
 */
package dev.whiteout.client.director;

import dev.whiteout.Store;
import dev.whiteout.client.Bridge;
import dev.whiteout.client.EasyNpcCompat;
import dev.whiteout.client.StoryEffects;
import dev.whiteout.client.StoryEffectsScreen;
import dev.whiteout.client.StoryRulesScreen;
import dev.whiteout.client.UiLanguage;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorTriggerEditorScreen extends class_437 {
    /**
     * originalId stays as passed in, so save can tell whether the ID field was renamed. trigger is
     * the editable copy that every button changes.
     */
    private final class_437 parent; private final String originalId; private DirectorTriggerManager.Trigger trigger;
    private class_342 id,scene,delay,cornerA,cornerB,target; private class_4185 typeButton,enabledButton,onceButton;
    /**
     * A Gson round trip gives an independent copy, so leaving with Back discards all edits. An
     * unknown ID starts from a new default trigger.
     */
    public DirectorTriggerEditorScreen(class_437 parent,String triggerId){super(UiLanguage.text("Whiteout Director · Trigger"));this.parent=parent;originalId=triggerId;trigger=DirectorTriggerManager.get(triggerId);if(trigger==null)trigger=new DirectorTriggerManager.Trigger();else trigger=Store.GSON.fromJson(Store.GSON.toJson(trigger),DirectorTriggerManager.Trigger.class);}
    /**
     * The panel is at most 650 wide and keeps 14 px margins: a 400-wide screen gives panel 372, x
     * 14 and half 182. The block is vertically centred for 258 px but never starts above y 8. The
     * type button steps by ordinal modulo the count, so the last type wraps to the first. The
     * sub-screen buttons open nothing when readFields rejects the coordinates. Their lists are
     * passed only after the typed values are stored in the trigger.
     */
    @Override protected void method_25426(){method_37067();int panel=Math.min(650,field_22789-28),x=(field_22789-panel)/2,y=Math.max(8,(field_22790-258)/2),half=panel/2-4;id=field(x,y+28,half,"Trigger ID",trigger.id);scene=field(x+half+8,y+28,half,"Scene ID",trigger.sceneId);typeButton=method_37063(class_4185.method_46430(typeLabel(),b->{var vals=DirectorTriggerManager.TriggerType.values();trigger.type=vals[(trigger.type.ordinal()+1)%vals.length];b.method_25355(typeLabel());}).method_46434(x,y+52,half,20).method_46431());delay=field(x,y+88,half,"Задержка, сек",String.format(Locale.ROOT,"%.2f",trigger.delayTicks/20.0));target=field(x+half+8,y+88,half,"UUID / signal",trigger.target);cornerA=field(x,y+124,half,"A: X Y Z",coords(trigger.x1,trigger.y1,trigger.z1));cornerB=field(x+half+8,y+124,half,"B: X Y Z",coords(trigger.x2,trigger.y2,trigger.z2));method_37063(class_4185.method_46430(UiLanguage.text("A = здесь"),b->setCorner(true)).method_46434(x,y+148,half,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("B = здесь"),b->setCorner(false)).method_46434(x+half+8,y+148,half,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("UUID: Easy NPC"),b->lastNpc()).method_46434(x,y+172,half,20).method_46431());enabledButton=method_37063(class_4185.method_46430(enabledLabel(),b->{trigger.enabled=!trigger.enabled;b.method_25355(enabledLabel());}).method_46434(x+half+8,y+52,(half-4)/2,20).method_46431());onceButton=method_37063(class_4185.method_46430(onceLabel(),b->{trigger.once=!trigger.once;b.method_25355(onceLabel());}).method_46434(x+half+12+(half-4)/2,y+52,(half-4)/2,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("Conditions / Variables"),b->{if(readFields())field_22787.method_1507(new StoryRulesScreen(this,trigger.conditions,trigger.actions));}).method_46434(x+half+8,y+172,half,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("Story Actions · dialogue / objective / radio / sound"),b->{if(readFields())field_22787.method_1507(new StoryEffectsScreen(this,trigger.effects));}).method_46434(x,y+196,panel,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"),b->save()).method_46434(x,y+230,panel/3-4,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("Тест"),b->test()).method_46434(x+panel/3,y+230,panel/3-4,20).method_46431());method_37063(class_4185.method_46430(UiLanguage.text("Назад"),b->method_25419()).method_46434(x+panel*2/3,y+230,panel/3,20).method_46431());}
    /**
     * Limits input to 160 characters and shows a null value as an empty field.
     */
    private class_342 field(int x,int y,int w,String hint,String text){class_342 f=new class_342(field_22793,x,y,w,20,UiLanguage.text(hint));f.method_1880(160);f.method_1852(text==null?"":text);method_37063(f);return f;}
    private class_2561 typeLabel(){return UiLanguage.text(switch(trigger.type){case ENTER_BOX->"Вход в область";case EXIT_BOX->"Выход из области";case INTERACT_ENTITY->"NPC / сущность";case SIGNAL->"Сигнал";});}
    private class_2561 enabledLabel(){return UiLanguage.text(trigger.enabled?"ВКЛ":"ВЫКЛ");}
    private class_2561 onceLabel(){return UiLanguage.text("Once: "+(trigger.once?"ON":"OFF"));}
    /**
     * Writes the player's integer block position into the chosen corner and records the current
     * world's dimension. Does nothing if there is no client, player or world.
     */
    private void setCorner(boolean first){if(field_22787==null||field_22787.field_1724==null||field_22787.field_1687==null)return;class_2338 p=field_22787.field_1724.method_24515();String text=p.method_10263()+" "+p.method_10264()+" "+p.method_10260();if(first)cornerA.method_1852(text);else cornerB.method_1852(text);trigger.dimension=field_22787.field_1687.method_27983().method_29177().toString();}
    /**
     * Copies the remembered NPC's UUID string into the target field. If no NPC is remembered, the
     * field is left as it is.
     */
    private void lastNpc(){class_1297 e=EasyNpcCompat.rememberedNpc();if(e!=null)target.method_1852(e.method_5845());}
    /**
     * The clash check runs only when the ID changed. The old entry is deleted only after the new
     * one is stored, so a failed save keeps the old trigger. Completion is reset so that a
     * once-only trigger can fire again.
     */
    private void save(){if(!readFields())return;String old=originalId;if(!old.equals(trigger.id)&&DirectorTriggerManager.get(trigger.id)!=null){Bridge.message("Director: такой Trigger ID уже существует");return;}if(!DirectorTriggerManager.save(trigger)){Bridge.message("Director: триггер не сохранён, проверь latest.log");return;}if(!old.equals(trigger.id))DirectorTriggerManager.delete(old);DirectorTriggerManager.resetCompleted(trigger.id);Bridge.message("Director: триггер сохранён: "+trigger.id);field_22787.method_1507(parent);} 
    /**
     * Runs the edited trigger without saving it. The screen is closed first. If the effects report
     * failure, the scene is skipped, and a blank scene ID plays nothing.
     */
    private void test(){if(!readFields())return;field_22787.method_1507(null);if(!trigger.effects.isEmpty()&&!StoryEffects.run(trigger.effects))return;if(!trigger.sceneId.isBlank())DirectorPlayer.play(trigger.sceneId);}
    /**
     * Area triggers need both corners to parse. Other types keep their old coordinates when a
     * corner field is unparseable. For area types, the dimension is always replaced by the current
     * world's. normalize runs last, after every field is assigned.
     */
    private boolean readFields(){trigger.id=id.method_1882().trim();trigger.sceneId=scene.method_1882().trim();trigger.target=target.method_1882().trim();trigger.delayTicks=parseTick(delay.method_1882(),trigger.delayTicks);double[]pointA=parseCoords(cornerA.method_1882()),pointB=parseCoords(cornerB.method_1882());if(trigger.areaType()&&(pointA==null||pointB==null)){Bridge.message("Director: координаты должны быть в виде X Y Z, например: 120 64 -35");return false;}if(pointA!=null){trigger.x1=pointA[0];trigger.y1=pointA[1];trigger.z1=pointA[2];}if(pointB!=null){trigger.x2=pointB[0];trigger.y2=pointB[1];trigger.z2=pointB[2];}if(trigger.areaType()&&field_22787!=null&&field_22787.field_1687!=null)trigger.dimension=field_22787.field_1687.method_27983().method_29177().toString();trigger.normalize();return true;}
    /**
     * Converts seconds to ticks: "1,5" becomes 1.5, then 30 ticks. Negative input is clamped to 0,
     * and unparseable text keeps the previous value.
     */
    private static int parseTick(String text,int fallback){try{double sec=Double.parseDouble(text.trim().replace(',','.'));return Math.max(0,(int)Math.round(sec*20.0));}catch(Exception ignored){return fallback;}}
    /**
     * Splits on whitespace or semicolons and needs exactly three parts, so "120;64 -35" parses.
     * Commas count as decimal points, and any other count or bad number gives null.
     */
    private static double[] parseCoords(String text){try{String clean=text==null?"":text.trim();String[]p=clean.split("[\\s;]+");if(p.length!=3)return null;return new double[]{Double.parseDouble(p[0].replace(',','.')),Double.parseDouble(p[1].replace(',','.')),Double.parseDouble(p[2].replace(',','.'))};}catch(Exception ignored){return null;}}
    private static String coords(double x,double y,double z){return trim(x)+" "+trim(y)+" "+trim(z);}
    /**
     * Whole values are shown without decimals (64.0 becomes "64"). Others get two decimals (12.5
     * becomes "12.50").
     */
    private static String trim(double v){return Math.rint(v)==v?Long.toString((long)v):String.format(Locale.ROOT,"%.2f",v);}
    /**
     * Repeats init's layout maths so each label sits 12 px above its field, for example the label
     * at y+16 over the field at y+28. The background is drawn before super so the widgets appear
     * on top.
     */
    @Override public void method_25394(class_332 g,int mx,int my,float d){method_25420(g,mx,my,d);super.method_25394(g,mx,my,d);int panel=Math.min(650,field_22789-28),x=(field_22789-panel)/2,y=Math.max(8,(field_22790-258)/2),half=panel/2-4;g.method_27534(field_22793,UiLanguage.text("DIRECTOR TRIGGER"),field_22789/2,y,0xFFD9F4FF);g.method_27535(field_22793,UiLanguage.text("Trigger ID"),x,y+16,0xFF91AAB6);g.method_27535(field_22793,UiLanguage.text("Катсцена (необяз.)"),x+half+8,y+16,0xFF91AAB6);g.method_27535(field_22793,UiLanguage.text("Задержка, сек"),x,y+76,0xFF91AAB6);g.method_27535(field_22793,UiLanguage.text("UUID / сигнал"),x+half+8,y+76,0xFF91AAB6);g.method_27535(field_22793,UiLanguage.text("Точка A"),x,y+112,0xFF91AAB6);g.method_27535(field_22793,UiLanguage.text("Точка B"),x+half+8,y+112,0xFF91AAB6);}
    /**
     * Goes back without saving, so changes to the working copy are dropped.
     */
    @Override public void method_25419(){field_22787.method_1507(parent);}
}
