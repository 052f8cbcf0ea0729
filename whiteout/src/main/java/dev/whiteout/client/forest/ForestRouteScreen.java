/*
 * Edits a copy of a Forest Loop route and sends it through ForestBridge on save. The route holds
 * entrances A and B as block corners, a normal exit, a story-gate return point and the gate
 * condition. The exit and return points are stored as offsets from the centre of the box spanned
 * by A and B. init shows them as absolute positions, and readBase and read turn the typed text
 * back into offsets. Both the buttons and forestPreview parse through those methods, and any
 * failure lands in the error string drawn at the top.
 */
package dev.whiteout.client.forest;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Zone;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.forest.ForestRoute;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Forest Loop route editor with story gate settings. */
public final class ForestRouteScreen extends class_437 implements ForestPreview {
    private final ForestScreen parent;
    private final ForestRoute route;
    private class_342 name;
    private class_342 a;
    private class_342 b;
    private class_342 target;
    private class_342 gateTarget;
    private class_342 gateVar;
    private class_342 gateValue;
    private class_342 blockedDialogue;
    private class_4185 gateButton;
    private class_4185 operatorButton;
    private String error = "";

    public ForestRouteScreen(ForestScreen parent, ForestRoute source) {
        super(UiLanguage.text("Forest Loop · настройка прохода"));
        this.parent = parent;
        // Works on a GSON round-trip copy, so Cancel leaves source untouched; a null source starts
        // a fresh route that is filled in below.
        this.route = source == null ? new ForestRoute() : Store.GSON.fromJson(Store.GSON.toJson(source), ForestRoute.class);
        if (source == null) {
            class_310 c = class_310.method_1551(); class_2338 p = c.field_1724.method_24515();
            // A new route spans x from 3 blocks below to 3 above the player's block, y from the
            // feet up 4 blocks, and a single z plane.
            route.x1 = p.method_10263() - 3; route.x2 = p.method_10263() + 3; route.y1 = p.method_10264(); route.y2 = p.method_10264() + 4; route.z1 = route.z2 = p.method_10260();
            route.dz = 128; route.dimension = c.field_1687.method_27983().method_29177().toString();
            // The default exit lies 128 blocks along +z and the default return point 128 along -z,
            // with the gate's x and y offsets copied from dx and dy.
            route.gateDx = route.dx; route.gateDy = route.dy; route.gateDz = -128;
        }
        // init reads the condition's variable, value and operator and the blocked dialogue
        // directly, so both get non-null defaults here.
        if (route.gateCondition == null) route.gateCondition = new StoryRules.Condition();
        if (route.blockedDialogue == null) route.blockedDialogue = "";
    }

    @Override protected void method_25426() {
        // Centred form at most 640 wide with two 8-pixel-spaced columns; a screen 854 wide gives w
        // = 640, x = 107 and half = 316.
        method_37067(); int w = Math.min(640, field_22789 - 24), x = (field_22789 - w) / 2, half = (w - 8) / 2;
        name = field(x,38,w-88,"Название", route.name);
        method_37063(class_4185.method_46430(UiLanguage.text(route.enabled ? "ВКЛ" : "ВЫКЛ"), v -> { route.enabled = !route.enabled; v.method_25355(UiLanguage.text(route.enabled ? "ВКЛ" : "ВЫКЛ")); }).method_46434(x+w-82,38,82,20).method_46431());
        a = field(x,72,w-68,"Вход A: X Y Z", route.x1+" "+route.y1+" "+route.z1); button(x+w-62,72,62,"A: здесь",()->here(a));
        b = field(x,106,w-68,"Вход B: X Y Z", route.x2+" "+route.y2+" "+route.z2); button(x+w-62,106,62,"B: здесь",()->here(b));
        // The exit field shows the absolute point that route.target derives from the box centre;
        // readBase turns the edited text back into dx, dy and dz.
        class_243 p=route.target(route.box().method_1005()); target=field(x,140,w-68,"Обычный выход X Y Z", p.field_1352+" "+p.field_1351+" "+p.field_1350); button(x+w-62,140,62,"Я: выход",()->setExitHere(target));
        // Cycles through four Direction constants and wraps after the fourth.
        method_37063(class_4185.method_46430(UiLanguage.text("Пересечь вход в сторону: "+route.direction), v -> { route.direction = ForestRoute.Direction.values()[(route.direction.ordinal()+1)%4]; v.method_25355(UiLanguage.text("Пересечь вход в сторону: "+route.direction)); }).method_46434(x,174,w,20).method_46431());
        // Story gate: when the condition is false, the route sends the player to the return point instead.
        gateButton = method_37063(class_4185.method_46430(gateLabel(), v -> { route.gateEnabled = !route.gateEnabled; v.method_25355(gateLabel()); refreshGateControls(); }).method_46434(x,208,w,20).method_46431());
        gateVar = field(x,242,half,"Условие: переменная", route.gateCondition.variable); gateValue=field(x+half+8,242,half,"Значение", route.gateCondition.value.toString());
        // Cycles through every operator and wraps back to the first.
        operatorButton = method_37063(class_4185.method_46430(operatorLabel(), v -> { var all=StoryRules.Operator.values(); route.gateCondition.operator=all[(route.gateCondition.operator.ordinal()+1)%all.length]; v.method_25355(operatorLabel()); }).method_46434(x,276,half,20).method_46431());
        blockedDialogue=field(x+half+8,276,half,"Диалог при возврате (необяз.)",route.blockedDialogue);
        class_243 gp = route.gateTarget(route.box().method_1005()); gateTarget = field(x,310,w-68,"Куда вернуть, если условие не выполнено", gp.field_1352+" "+gp.field_1351+" "+gp.field_1350); button(x+w-62,310,62,"Я: возврат",()->setExitHere(gateTarget));
        // read(true) also runs route.validate(); only on success is the route sent, and the screen
        // closes right after.
        button(x,field_22790-28,(w-6)/2,"Сохранить",()->{ if (read(true)) ForestBridge.save(route,this::method_25419); });
        // Called last because the gate widgets exist only now; this applies the current
        // gateEnabled state to them.
        button(x+(w+6)/2,field_22790-28,(w-6)/2,"Отмена",this::method_25419); refreshGateControls();
    }

    /**
     * Sets the gate fields' editable flag and the operator button's active flag to match
     * gateEnabled.
     */
    private void refreshGateControls() { boolean on=route.gateEnabled; if(gateVar!=null) gateVar.method_1888(on); if(gateValue!=null)gateValue.method_1888(on); if(blockedDialogue!=null)blockedDialogue.method_1888(on); if(gateTarget!=null)gateTarget.method_1888(on); if(operatorButton!=null)operatorButton.field_22763=on; }
    private class_2561 gateLabel(){ return UiLanguage.text("Story Gate: "+(route.gateEnabled?"ВКЛ — при false вернуть назад":"ВЫКЛ")); }
    private class_2561 operatorLabel(){ return UiLanguage.text("Оператор: "+StoryRules.symbol(route.gateCondition.operator)); }
    /**
     * Writes the player's block position as whole numbers, matching the integer corner format of A
     * and B.
     */
    private void here(class_342 f){ class_2338 p=field_22787.field_1724.method_24515(); f.method_1852(p.method_10263()+" "+p.method_10264()+" "+p.method_10260()); }
    /**
     * readBase runs first so the box reflects the current A and B text; the player's position is
     * then raised by half the box's method_17940 value on Y.
     */
    private void setExitHere(class_342 f){ if(!readBase()) return; class_243 v=field_22787.field_1724.method_73189(); f.method_1852(v.field_1352+" "+(v.field_1351+route.box().method_17940()/2.0)+" "+v.field_1350); }
    /**
     * Text is capped at 160 characters, and any edit clears the shown error.
     */
    private class_342 field(int x,int y,int w,String label,String value){ class_342 f=new class_342(field_22793,x,y,w,20,UiLanguage.text(label)); f.method_1880(160); f.method_1852(value); f.method_1863(s->error=""); method_37063(f); return f; }
    /**
     * Any exception from the action becomes the on-screen error, using its message or, without
     * one, its toString.
     */
    private void button(int x,int y,int w,String label,Runnable f){ method_37063(class_4185.method_46430(UiLanguage.text(label),b->{ try{f.run();}catch(Exception e){error=e.getMessage()!=null?e.getMessage():e.toString();}}).method_46434(x,y,w,20).method_46431()); }
    /**
     * All three points are parsed before anything is assigned, so a bad field leaves route
     * unchanged. With a box centre of (3.5, 66.5, 0.5) and an exit typed as "3.5 66.5 128.5", the
     * offsets become dx = 0, dy = 0 and dz = 128.
     */
    private boolean readBase(){ try{ var av=Zone.parseCorner(a.method_1882()); var bv=Zone.parseCorner(b.method_1882()); var tv=Zone.parseCorner(target.method_1882()); route.name=name.method_1882().trim(); route.x1=av[0]; route.y1=av[1]; route.z1=av[2]; route.x2=bv[0]; route.y2=bv[1]; route.z2=bv[2]; class_243 c=route.box().method_1005(); route.dx=tv[0]-c.field_1352; route.dy=tv[1]-c.field_1351; route.dz=tv[2]-c.field_1350; return true; }catch(Exception e){error=e.getMessage()!=null?e.getMessage():e.toString();return false;} }
    /**
     * Gate fields are read only while the gate is on, so turning it off keeps the earlier gate
     * values. A failing gate field still leaves the base values already written, and success
     * clears the error.
     */
    private boolean read(boolean validate){ try{ if(!readBase()) return false; if(route.gateEnabled){ route.gateCondition.variable=gateVar.method_1882().trim(); route.gateCondition.value=StoryRules.parse(gateValue.method_1882().trim()); var g=Zone.parseCorner(gateTarget.method_1882()); class_243 c=route.box().method_1005(); route.gateDx=g[0]-c.field_1352; route.gateDy=g[1]-c.field_1351; route.gateDz=g[2]-c.field_1350; route.blockedDialogue=blockedDialogue.method_1882().trim(); } if(validate) route.validate(); error=""; return true; }catch(Exception e){error=e.getMessage()!=null?e.getMessage():e.toString();return false;} }
    /**
     * Rebuilding the screen recreates every field from route values, so the typed text and the
     * pending error are saved first and put back afterwards.
     */
    @Override public void method_25410(int w,int h){ String[] v={name.method_1882(),a.method_1882(),b.method_1882(),target.method_1882(),gateTarget.method_1882(),gateVar.method_1882(),gateValue.method_1882(),blockedDialogue.method_1882()}; String pending=error; super.method_25410(w,h); name.method_1852(v[0]); a.method_1852(v[1]); b.method_1852(v[2]); target.method_1852(v[3]); gateTarget.method_1852(v[4]); gateVar.method_1852(v[5]); gateValue.method_1852(v[6]); blockedDialogue.method_1852(v[7]); error=pending; }
    /**
     * Closing returns to the Forest screen that opened this editor, whether or not anything was
     * saved.
     */
    @Override public void method_25419(){ field_22787.method_1507(parent);} @Override public boolean method_25421(){return false;}
    /**
     * The preview parses without validating and keeps any earlier error message until a field is
     * edited. On a parse failure it shows nothing, but it still writes parsed values into route.
     */
    @Override public List<Zone> forestPreview(){ String old=error; boolean ok=read(false); if(!old.isEmpty()) error=old; return ok?ForestScreen.preview(route):List.of();}
    /**
     * Dims the world behind the form and shows the error, wrapped to screen width minus 24, in
     * place of the title. Each field gets its label 9 pixels above it, cut to the field's width.
     * The gate hint reuses init's x formula so it lines up with the form.
     */
    @Override public void method_25394(class_332 g,int mouseX,int mouseY,float delta){g.method_25294(0,0,field_22789,field_22790,0xB8101822);super.method_25394(g,mouseX,mouseY,delta);g.method_27534(field_22793,error.isEmpty()?field_22785:UiLanguage.text(field_22793.method_27523(UiLanguage.tr(error),field_22789-24)),field_22789/2,8,0xFFD4E9ED);for(class_342 f:List.of(name,a,b,target,gateVar,gateValue,blockedDialogue,gateTarget))g.method_25303(field_22793,field_22793.method_27523(UiLanguage.tr(f.method_25369().getString()),f.method_25368()),f.method_46426(),f.method_46427()-9,0xFFADC6CF);if(route.gateEnabled)g.method_27535(field_22793,UiLanguage.text("Если условие false, Forest Loop использует точку возврата вместо обычного выхода."),(field_22789-Math.min(640,field_22789-24))/2,342,0xFF7F9AA7);}
}
