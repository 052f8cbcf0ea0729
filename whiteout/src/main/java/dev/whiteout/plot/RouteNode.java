/*
 * A priority-queue entry for routeDistance: a packed cell key and its path cost in cells.
 */
package dev.whiteout.plot;

record RouteNode(long key, double d) {}
