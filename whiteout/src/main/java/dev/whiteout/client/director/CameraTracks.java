/*
 * Converts recorded camera keys into a playback track and turns a camera sample toward a target
 * point. process copies every key with linear interpolation and, unless mode is RAW, replaces each
 * inner key with a moving average whose radius depends on the mode. In CINEMATIC mode, if no key
 * carries a bob offset, it then drops keys that linear interpolation already predicts and marks
 * the kept ones CATMULL. The input keys are never modified, since every change lands on copies.
 * aim is independent and blends yaw and pitch toward a look-at direction by a strength factor.
 */
package dev.whiteout.client.director;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;

public final class CameraTracks {
    public enum Processing { RAW, LIGHT, CINEMATIC }

    private CameraTracks() {}

    public static List<DirectorScene.CameraKey> process(List<DirectorScene.CameraKey> input, Processing mode) {
        List<DirectorScene.CameraKey> out = new ArrayList<>();
        // RAW only copies, LIGHT averages up to 3 keys, CINEMATIC up to 5.
        int radius = mode == Processing.RAW ? 0 : mode == Processing.LIGHT ? 1 : 2;
        for (int i = 0; i < input.size(); i++) {
            DirectorScene.CameraKey k = input.get(i);
            DirectorScene.CameraKey copy = new DirectorScene.CameraKey(k.tick, k.pos(), k.yaw, k.pitch, k.fov);
            copy.subTick = k.subTick;
            copy.bobX = k.bobX; copy.bobY = k.bobY; copy.bobPitch = k.bobPitch; copy.bobRoll = k.bobRoll;
            // Every copy starts as linear; only the CINEMATIC reduction below switches keys to
            // CATMULL.
            copy.interpolation = DirectorScene.Interpolation.LINEAR;
            copy.ease = DirectorScene.Ease.LINEAR;
            // Inner keys are smoothed by averaging over neighbours within the radius; endpoints stay as recorded.
            if (radius > 0 && i > 0 && i < input.size() - 1) {
                class_243 pos = class_243.field_1353; float yaw = 0, pitch = 0, fov = 0; int count = 0;
                // The window is clamped to the list, so with radius 2 at i = 1 it spans j = 0..3
                // and count is 4.
                for (int j = Math.max(0, i - radius); j <= Math.min(input.size() - 1, i + radius); j++) {
                    DirectorScene.CameraKey sample = input.get(j);
                    pos = pos.method_1019(sample.pos());
                    // Yaw is averaged as wrapped offsets from the centre key so keys on both sides
                    // of ±180 do not cancel: centre 179 and a neighbour at -179 give offsets 0 and
                    // 2, averaging to 180 rather than 0.
                    yaw += class_3532.method_15393(sample.yaw - k.yaw);
                    pitch += sample.pitch; fov += sample.fov; count++;
                }
                pos = pos.method_1021(1D / count);
                copy.x = pos.field_1352; copy.y = pos.field_1351; copy.z = pos.field_1350;
                copy.yaw = k.yaw + yaw / count;
                // Pitch and fov are averaged directly, without wrapping.
                copy.pitch = pitch / count;
                copy.fov = fov / count;
            }
            out.add(copy);
        }
        // With fewer than 3 keys there is no inner key to drop.
        if (mode != Processing.CINEMATIC || out.size() < 3) return out;
        boolean hasBob = out.stream().anyMatch(k -> k.bobX != 0.0F || k.bobY != 0.0F
                || k.bobPitch != 0.0F || k.bobRoll != 0.0F);
        // Keys with bob offsets are all kept so their per-key bob values survive.
        if (hasBob) return out;
        // Drop keys that linear interpolation between their neighbours already reproduces closely enough.
        List<DirectorScene.CameraKey> reduced = new ArrayList<>();
        reduced.add(out.getFirst());
        for (int i = 1; i < out.size() - 1; i++) {
            // previous is the last kept key, not the preceding one, so each candidate is tested
            // against the whole span already skipped and small errors cannot pile up.
            DirectorScene.CameraKey previous = reduced.getLast(), current = out.get(i), next = out.get(i + 1);
            // The denominator is floored at 1e-5 so keys sharing one time do not divide by zero.
            double t = (current.at() - previous.at()) / Math.max(1.0e-5D, next.at() - previous.at());
            class_243 predictedPos = previous.pos().method_35590(next.pos(), t);
            float predictedYaw = previous.yaw + class_3532.method_15393(next.yaw - previous.yaw) * (float) t;
            // A key is kept if its neighbours are 10 or more time units apart, or if it strays
            // from the straight-line prediction by more than 0.015 in position, 0.12 in yaw or
            // pitch, or 0.1 in fov.
            boolean essential = next.at() - previous.at() >= 10 || current.pos().method_1022(predictedPos) > 0.015D
                    || Math.abs(class_3532.method_15393(current.yaw - predictedYaw)) > 0.12D
                    || Math.abs(current.pitch - class_3532.method_16436(t, previous.pitch, next.pitch)) > 0.12D
                    || Math.abs(current.fov - class_3532.method_16436(t, previous.fov, next.fov)) > 0.1D;
            if (essential) reduced.add(current);
        }
        reduced.add(out.getLast());
        for (DirectorScene.CameraKey key : reduced) key.interpolation = DirectorScene.Interpolation.CATMULL;
        return reduced;
    }

    public static DirectorScene.CameraSample aim(DirectorScene.CameraSample sample, class_243 target, float strength) {
        // Returns the sample unchanged when there is no target or the target lies within 0.001 of
        // the camera (squared distance under 1e-6), where no direction can be derived.
        if (target == null || target.method_1025(sample.pos()) < 1.0E-6D) return sample;
        class_243 d = target.method_1020(sample.pos());
        // A target straight along +Z gives yaw 0 and one along +X gives -90.
        float destinationYaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        // A target above the camera gives a negative pitch.
        float destinationPitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
        // Strength 0 keeps the sample and 1 aims fully at the target; yaw moves along the wrapped
        // difference, so it turns the short way round.
        return new DirectorScene.CameraSample(sample.pos(),
                sample.yaw() + class_3532.method_15393(destinationYaw - sample.yaw()) * strength,
                class_3532.method_16439(strength, sample.pitch(), destinationPitch), sample.fov(),
                sample.bobX(), sample.bobY(), sample.bobPitch(), sample.bobRoll());
    }
}
