/*
 * Freezes the last captured game frame over the world during a route crossing and fades it out
 * once the destination has loaded. A non-crossing ForestTransitPayload arms capture for 2500 ms;
 * in that window frame(true) blits the main framebuffer into a private texture each frame. A
 * crossing payload starts TIMING only if a capture is under 300 ms old. While TIMING is active,
 * frame draws that texture as a full-screen triangle at the opacity TIMING.opacity gives, fed by
 * ready(). Static GL objects are made lazily by allocate and freed by reset whenever the client
 * world changes.
 */
package dev.whiteout.client.forest;

import dev.whiteout.Zone;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.forest.ForestRoute;

import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Lists the routes in ForestBridge.snapshot a page at a time, with buttons to toggle the system
 * and early preload, change page, create or edit routes in ForestRouteScreen, delete with a second
 * confirming press, and request a new snapshot. Actions that change local state call refresh,
 * which clears every widget and rebuilds them from the current snapshot and the page, selected and
 * confirm fields. The selection is kept as a route id, so it still resolves after the snapshot is
 * replaced. forestPreview turns the selected route into zones through preview.
 */
public final class ForestScreen extends class_437 implements ForestPreview {
    private final class_437 parent;
    private int page;
    /**
     * Id of the selected route; chosen() returns null when no route in the current snapshot has
     * this id.
     */
    private String selected = "";
    /**
     * Set by the first delete press; cleared when another route is picked or after the delete is
     * sent.
     */
    private boolean confirm;

    public ForestScreen(class_437 parent) {
        super(UiLanguage.text("Forest Loop · переходы"));
        this.parent = parent;
        // Widgets are first built from whatever snapshot ForestBridge already holds.
        ForestBridge.request();
    }

    public void refresh() { method_37067(); method_25426(); }

    @Override
    protected void method_25426() {
        method_37067();
        // Rows that fit between the top buttons and the three bottom rows, at least one; a height
        // of 300 gives (300-132)/24 = 7. third is the width of each of three columns separated by
        // 6-pixel gaps.
        int w = Math.min(640, field_22789 - 24), x = (field_22789 - w) / 2, rows = Math.max(1, (field_22790 - 132) / 24),
                third=(w-12)/3;
        button(Math.max(8, field_22789-166), 4, 158, UiLanguage.toggleLabel(), () -> { UiLanguage.toggle(); refresh(); });
        int half=(w-6)/2;
        button(x, 28, half, "Система: "+(ForestBridge.snapshot.enabled?"ВКЛ":"ВЫКЛ"), ForestBridge::toggle);
        button(x + half + 6, 28, w - half - 6, "Ранний preload: "+(ForestBridge.snapshot.preloadEnabled
                ? "ВКЛ · "+ForestBridge.snapshot.preloadDistance+" блоков" : "ВЫКЛ"), ForestBridge::togglePreload);
        List<ForestRoute> list = ForestBridge.snapshot.routes;
        // Ceiling division, so 15 routes at 7 rows give 3 pages; page is clamped so a shrinking
        // list never leaves it past the last page.
        int pages = Math.max(1,(list.size()+rows-1)/rows); page=Math.min(page,pages-1);
        // Route buttons start at y=54 and step 24 pixels, one per visible index of the current
        // page.
        for(int i=page*rows;i<Math.min(list.size(),(page+1)*rows);i++){ ForestRoute route=list.get(i); int y=54+(i-page*rows)*24;
            button(x,y,w,(route.id.equals(selected)?"> ":"")+(route.enabled?"":"[ВЫКЛ] ")+route.name+" · "+route.direction, () -> { selected=route.id; confirm=false; refresh(); }); }
        button(x,field_22790-76,third,"<",()->{page=Math.max(0,page-1);refresh();});
        button(x+third+6,field_22790-76,third,"+ Переход",()->field_22787.method_1507(new ForestRouteScreen(this,null)));
        button(x+2*(third+6),field_22790-76,third,">",()->{page=Math.min(pages-1,page+1);refresh();});
        button(x,field_22790-52,third,"Изменить", () -> { ForestRoute r=chosen(); if(r!=null) field_22787.method_1507(new ForestRouteScreen(this,r)); });
        // First press asks for confirmation, second press deletes the selected route.
        button(x+third+6,field_22790-52,third, confirm ? "Точно удалить?" : "Удалить", () -> {
            // Without a selected route the press does nothing, so confirm can only be set while a
            // route exists.
            if(chosen()==null) return; if(!confirm){confirm=true;refresh();} else { ForestBridge.delete(selected); confirm=false; }});
        button(x+2*(third+6),field_22790-52,third,"Обновить",ForestBridge::request);
        button(x,field_22790-28,w,"Назад",this::method_25419);
    }

    private ForestRoute chosen(){return ForestBridge.snapshot.routes.stream().filter(r->r.id.equals(selected)).findFirst().orElse(null);}
    /**
     * Every label passes through UiLanguage.text, and every button is 20 pixels high.
     */
    private void button(int x,int y,int w,String text,Runnable action){method_37063(class_4185.method_46430(UiLanguage.text(text),b->action.run()).method_46434(x,y,w,20).method_46431());}
    @Override public void method_25419(){field_22787.method_1507(parent);}
    @Override public boolean method_25421(){return false;}

    @Override public void method_25394(class_332 graphics,int mx,int my,float partial){
        graphics.method_25294(0,0,field_22789,field_22790,0xB8101822);
        super.method_25394(graphics,mx,my,partial);
        // When ForestBridge.error is not blank, the translated error replaces the title, wrapped
        // to the screen width minus 24.
        graphics.method_27534(field_22793, ForestBridge.error.isBlank()?field_22785:UiLanguage.text(field_22793.method_27523(UiLanguage.tr(ForestBridge.error),field_22789-24)), field_22789/2,10,0xFFD4E9ED);
    }
    /**
     * Empty when no route is selected.
     */
    @Override public List<Zone> forestPreview(){ ForestRoute route=chosen(); return route==null?List.of():preview(route); }

    /**
     * The source zone is the route's cuboid. The target is the same box moved by dx, dy, dz. The
     * return gate is the same box moved by gateDx, gateDy, gateDz and is added only when
     * gateEnabled is set. All three are copies of the source, so they share its dimension, cuboid
     * flag and showBoundary. For example, x1=0, x2=10 and dx=100 give a target spanning x 100 to
     * 110.
     */
    public static List<Zone> preview(ForestRoute route) {
        Zone source = new Zone(); source.id = "forest-source-" + route.id; source.dimension = route.dimension;
        source.cuboid = true; source.x1 = route.x1; source.y1 = route.y1; source.z1 = route.z1;
        source.x2 = route.x2; source.y2 = route.y2; source.z2 = route.z2; source.showBoundary = true;
        Zone target = source.copy(); target.id = "forest-target-" + route.id;
        target.x1 += route.dx; target.x2 += route.dx; target.y1 += route.dy; target.y2 += route.dy;
        target.z1 += route.dz; target.z2 += route.dz;
        if (!route.gateEnabled) return List.of(source, target);
        Zone gate = source.copy(); gate.id = "forest-gate-return-" + route.id;
        gate.x1 += route.gateDx; gate.x2 += route.gateDx; gate.y1 += route.gateDy; gate.y2 += route.gateDy;
        gate.z1 += route.gateDz; gate.z2 += route.gateDz;
        return List.of(source, target, gate);
    }
}
