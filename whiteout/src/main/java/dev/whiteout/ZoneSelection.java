/*
 * Picks one zone for a point from those that pass a filter and contain it, or returns null if none
 * does.
 */
package dev.whiteout;

import java.util.List;
import java.util.function.Predicate;

public final class ZoneSelection {
    private ZoneSelection(){}

    public static Zone choose(List<Zone> zones,double x,double y,double z,String dimension){
        return chooseMatching(zones,zone->true,x,y,z,dimension);
    }

    public static Zone chooseMatching(Iterable<Zone>zones,Predicate<Zone>filter,double x,double y,double z,String dimension){
        Zone best=null;
        for(Zone candidate:zones){
            if(candidate==null||!filter.test(candidate)||!candidate.contains(x,y,z,dimension))continue;
            if(best==null||better(candidate,best))best=candidate;
        }
        return best;
    }

    /**
     * Higher priority wins, then the smaller size, then the lexicographically smaller id, so the
     * result does not depend on list order unless ids are equal.
     */
    private static boolean better(Zone candidate,Zone current){
        if(candidate.priority!=current.priority)return candidate.priority>current.priority;
        int size=Double.compare(candidate.size(),current.size());
        if(size!=0)return size<0;
        return candidate.id.compareTo(current.id)<0;
    }
}
