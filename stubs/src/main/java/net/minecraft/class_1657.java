// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import host.Host;

/** A player: inventory, abilities, game mode and permission level; messages print on the host. */
public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    protected class_1934 gameMode = class_1934.field_9215;
    protected int permissionLevel;
    public class_1703 field_7512 = new class_1703();

    protected class_1657(class_1937 world, String name) {
        super("player", world);
        this.name = name;
        this.uuid = hostOfflineUuid(name);
        this.inventory = new class_1661(this);
    }
    /** A view of {@code shared} in another world (the client's): same name, uuid and inventory object. */
    protected class_1657(class_1937 world, class_1657 shared) {
        super("player", world);
        name = shared.name;
        uuid = shared.uuid;
        id = shared.id;
        inventory = shared.inventory;
        hostCopy(shared);
    }
    /** Copies position, rotation, velocity, game mode and permission level from another player. */
    public void hostCopy(class_1657 from) {
        method_5814(from.method_23317(), from.method_23318(), from.method_23321());
        method_36456(from.method_36454());
        method_36457(from.method_36455());
        method_18799(from.method_18798());
        method_5660(from.method_5715());
        hostSetGameMode(from.gameMode);
        abilities.field_7479 = from.abilities.field_7479;
        permissionLevel = from.permissionLevel;
    }

    @Override protected String hostDefaultName() { return name; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    @Override public class_1799 method_6047() { return inventory.method_7391(); }
    @Override public class_1799 method_6079() { return inventory.method_5438(class_1661.OFF_HAND); }
    @Override public void method_6122(class_1268 hand, class_1799 stack) { inventory.method_5447(hand == class_1268.field_5808 ? inventory.hostSelected() : class_1661.OFF_HAND, stack); }
    public float field_7505, field_7483;
    /** Drops a stack at the player's feet. */
    public void method_7328(class_1799 stack, boolean retainOwnership) { if (!stack.method_7960()) method_37908().hostDropStack(method_24515(), stack); }
    public boolean method_7270(class_1799 stack) { return inventory.method_7394(stack); }

    public class_1934 hostGameMode() { return gameMode; }
    public void hostSetGameMode(class_1934 mode) {
        gameMode = mode;
        if (mode != class_1934.field_9220 && mode != class_1934.field_9219) abilities.field_7479 = false;
    }
    public boolean method_7337() { return gameMode == class_1934.field_9220; }
    public boolean method_7325() { return gameMode == class_1934.field_9219; }
    public boolean method_68878() { return method_7337() && permissionLevel >= 2; }
    public boolean method_7294() { return gameMode == class_1934.field_9215 || gameMode == class_1934.field_9220; }
    public boolean method_5687(int level) { return permissionLevel >= level; }
    public void method_7355() { }

    /** Chat prints as its text; the action bar as "[actionbar] text". */
    public void method_7353(class_2561 message, boolean overlay) { Host.print((overlay ? "[actionbar] " : "") + message.getString()); }
}
