/*
 * Moves a creative player holding the controller item to a free spot near a zone's center.
 * teleport validates a copy of the zone, resolves its dimension and tries precomputed offsets in
 * order until safe accepts one, then moves the player and returns the spot. Every failure throws
 * IllegalArgumentException with a message for the player.
 */
package dev.whiteout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ZoneTravel {
    // Смещения от центра зоны, ближайшие проверяются первыми.
    private static final List<class_243> OFFSETS;
    static {
        ArrayList<class_243> offsets=new ArrayList<>();
        // The grid covers 17 heights by 9 by 9, 1377 offsets, so the search reaches at most 8
        // blocks up or down and 4 sideways.
        for(int y=-8;y<=8;y++)for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++)offsets.add(new class_243(x,y,z));
        offsets.sort(Comparator.comparingDouble(class_243::method_1027));
        OFFSETS=List.copyOf(offsets);
    }

    public static class_243 teleport(class_3222 player, Zone source){
        // Both checks happen before any zone or world work.
        if(!player.method_68878()||!(player.method_6047().method_31574(Whiteout.CONTROLLER)||player.method_6079().method_31574(Whiteout.CONTROLLER)))throw new IllegalArgumentException("Нужен креатив и Метеорезонатор в руке.");
        if(player.method_5765()||player.method_5782())throw new IllegalArgumentException("Сначала выйди из транспорта.");
        // Working on a copy keeps validate's mutations and the forced enabled flag off the source
        // zone; enabling it lets contains accept points in a disabled zone.
        Zone zone=source.copy();zone.validate();zone.enabled=true;
        class_2960 id=class_2960.method_12829(zone.dimension);
        class_3218 world=id==null?null:player.method_51469().method_8503().method_3847(class_5321.method_29179(class_7924.field_41223,id));
        if(world==null)throw new IllegalArgumentException("Измерение зоны недоступно.");
        class_243 center=new class_243(zone.x,zone.y,zone.z),target=null;
        // The first offset accepted by safe wins, so later offsets are never checked.
        for(class_243 offset:OFFSETS){class_243 at=center.method_1019(offset);if(safe(world,player,zone,at)){target=at;break;}}
        if(target==null)throw new IllegalArgumentException("В центре зоны нет свободного места. Проверь координаты и вырезы.");
        player.method_31549().field_7479=true;
        player.method_7355();
        player.method_48105(world,target.field_1352,target.field_1351,target.field_1350,Set.of(),player.method_36454(),player.method_36455(),false);
        player.method_18799(class_243.field_1353);player.field_6037=true;player.field_6017=0D;
        player.field_13987.method_14364(new class_2743(player));
        return target;
    }

    private static boolean safe(class_3218 world,class_3222 player,Zone zone,class_243 at){
        // Goes through zone.contains, so cut-outs and the box's exclusive upper bounds apply to
        // the spot.
        if(!zone.contains(at.field_1352,at.field_1351,at.field_1350,zone.dimension))return false;
        // The box is 0.6 wide and 1.8 tall, with its bottom centered on at.
        class_238 box=new class_238(at.field_1352-.3,at.field_1351,at.field_1350-.3,at.field_1352+.3,at.field_1351+1.8,at.field_1350+.3);
        // These rejections come before the chunk loop, so spots failing them cause no chunk loads.
        if(box.field_1322<world.method_31607()||box.field_1325>=world.method_31600()+1||!world.method_8621().method_11966(box))return false;
        // Прогружаем чанки под боксом перед проверкой столкновений.
        for(int x=class_3532.method_15357(box.field_1323)>>4;x<=class_3532.method_15357(box.field_1320)>>4;x++)for(int z=class_3532.method_15357(box.field_1321)>>4;z<=class_3532.method_15357(box.field_1324)>>4;z++)world.method_8497(x,z);
        return world.method_8587(player,box)&&!world.method_22345(box);
    }
}
