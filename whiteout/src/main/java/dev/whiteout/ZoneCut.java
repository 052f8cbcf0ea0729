/*
 * A box cut out of a zone, using the same block alignment as Zone corners (floor the smaller
 * corner, floor the larger one plus 1). When fullHeight is set and a zone is given, the vertical
 * span comes from that zone, so the cut runs through the zone's whole height.
 */
package dev.whiteout;

public final class ZoneCut {
    public String name = "Вырез"; public boolean fullHeight = true; public double x1,y1,z1,x2,y2,z2;
    public double minX(){return Math.floor(Math.min(x1,x2));} public double minY(){return Math.floor(Math.min(y1,y2));} public double minZ(){return Math.floor(Math.min(z1,z2));}
    public double maxX(){return Math.floor(Math.max(x1,x2))+1;} public double maxY(){return Math.floor(Math.max(y1,y2))+1;} public double maxZ(){return Math.floor(Math.max(z1,z2))+1;}
    /**
     * For a sphere zone the span is floor(y−radius) to floor(y+radius)+1, e.g. y 64 and radius 20
     * give 44..85; without a zone the cut's own Y bounds apply.
     */
    public double effectiveMinY(Zone zone){return fullHeight && zone!=null ? (zone.cuboid?zone.minY():Math.floor(zone.y-zone.radius)) : minY();}
    public double effectiveMaxY(Zone zone){return fullHeight && zone!=null ? (zone.cuboid?zone.maxY():Math.floor(zone.y+zone.radius)+1) : maxY();}
    /**
     * Uses only the cut's own bounds and ignores fullHeight.
     */
    public boolean contains(double x,double y,double z){return x>=minX()&&x<maxX()&&y>=minY()&&y<maxY()&&z>=minZ()&&z<maxZ();}
    public boolean contains(Zone zone,double x,double y,double z){return x>=minX()&&x<maxX()&&y>=effectiveMinY(zone)&&y<effectiveMaxY(zone)&&z>=minZ()&&z<maxZ();}
    public void validate(){ if(name==null||name.isBlank()||name.length()>48) throw new IllegalArgumentException("Имя выреза: 1–48 символов"); for(double n:new double[]{x1,x2,z1,z2}) if(!Double.isFinite(n)||Math.abs(n)>29_999_900) throw new IllegalArgumentException("Неверные координаты выреза"); for(double n:new double[]{y1,y2}) if(!Double.isFinite(n)||Math.abs(n)>2_000_000) throw new IllegalArgumentException("Неверная высота выреза"); }
}
