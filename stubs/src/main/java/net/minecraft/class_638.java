// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The client world: the same block, block-entity and entity storage as the server world; particles go to the client's particle manager. */
public class class_638 extends class_1937 {
    private final class_3218 server;
    private final class_631 chunks = new class_631(this);

    public class_638(class_3218 server) {
        super(server);
        this.server = server;
    }

    public class_3218 hostServerWorld() { return server; }
    public class_631 method_2935() { return chunks; }

    /** Host: the client's turn of the block-entity tickers; each block entity sees this world while it ticks, as the client's copy would. */
    public void hostTickBlockEntities() {
        for (class_2586 be : new ArrayList<>(hostStorage.blockEntities.values())) {
            class_1937 own = be.method_10997();
            be.method_31662(this);
            try { hostTickBlockEntity(be); } finally { be.method_31662(own); }
        }
    }

    /** The local server player is seen as the client player (a class_742), as in the game. */
    private static class_1297 view(class_1297 entity) {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null && entity == client.field_1724.hostServerPlayer() ? client.field_1724 : entity;
    }

    @Override public class_1297 method_8469(int id) { return view(super.method_8469(id)); }

    @Override public Iterable<class_1297> method_18112() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : super.method_18112()) out.add(view(e));
        return out;
    }

    @Override public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : super.method_8333(null, box, e -> test.test(view(e)))) if (view(e) != except) out.add(view(e));
        return out;
    }

    @Override public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        class_310.method_1551().field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }

    @Override public void method_8466(class_2394 particle, boolean force, boolean always, double x, double y, double z, double vx, double vy, double vz) {
        method_8406(particle, x, y, z, vx, vy, vz);
    }
}
