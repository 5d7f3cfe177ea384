/*
 * Holds one immutable camera claim, filled in through the nested Builder and frozen by the private
 * constructor, which copies every builder field. The collection fields (flags, frame targets,
 * extras) are copied at that moment, so changing the builder or the caller's list after build()
 * does not change an existing request. Suppliers and entities are kept by reference and never
 * invoked here; whoever reads the request evaluates them later. Builder defaults are the POSE
 * channel, priority 0, no expiry, a 6-tick smoothstep blend in, an 8-tick smoothstep blend out,
 * and SUSPEND ceding.
 */
package com.lorrono.camera.request;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One arbitrable claim on the camera: data plus a lifetime.
 *
 * Immutable. Build with {@link #builder(String)}. A request belongs to exactly
 * one channel.
 *
 * Payload concepts not modelled here go in {@link #extras()} keyed by string.
 */
public final class CameraRequest {

    /** {@link #durationTicks()} value meaning "until the handle is released". */
    public static final int UNTIL_RELEASED = -1;

    private final String source;
    private final Channel channel;
    private final int priority;
    /**
     * UNTIL_RELEASED (-1) unless duration() was called; any other value is stored exactly as
     * given.
     */
    private final int durationTicks;
    private final int blendInTicks;
    private final Curve blendInCurve;
    private final int blendOutTicks;
    private final Curve blendOutCurve;
    private final Cede cede;
    private final boolean releaseOnPlayerInput;
    private final boolean heartbeat;
    private final boolean consumesMouse;
    /**
     * Holds the flags passed to require(), each at most once.
     */
    private final Set<Flag> flags;
    private final String collisionProfile;

    /**
     * The entity target and the point supplier are independent fields, so a request can carry
     * either, both or neither.
     */
    private final Entity lookTarget;
    private final Supplier<Vec3> lookPoint;

    private final List<Entity> frameTargets;
    private final float frameWeight;

    private final Supplier<Vec3> anchor;
    private final boolean freeLook;

    private final Supplier<Vec3> offset;

    /**
     * Null unless roll() was called; the supplier is read by the consumer, not here.
     */
    private final FloatSupplier roll;

    /**
     * Starts at 1 from the builder, so a request that never calls fov() carries a neutral
     * multiplier.
     */
    private final float fovMultiplier;

    private final InputMode inputMode;

    /** Payload for channels not modelled explicitly. Unmodifiable. */
    private final Map<String, Object> extras;

    private CameraRequest(Builder b) {
        this.source = b.source;
        this.channel = b.channel;
        this.priority = b.priority;
        this.durationTicks = b.durationTicks;
        this.blendInTicks = b.blendInTicks;
        this.blendInCurve = b.blendInCurve;
        this.blendOutTicks = b.blendOutTicks;
        this.blendOutCurve = b.blendOutCurve;
        this.cede = b.cede;
        this.releaseOnPlayerInput = b.releaseOnPlayerInput;
        this.heartbeat = b.heartbeat;
        this.consumesMouse = b.consumesMouse;
        // An empty builder set shares the immutable empty set; otherwise an EnumSet copy is
        // wrapped, so later require() calls on the same builder reach only later builds.
        this.flags = b.flags.isEmpty() ? Collections.emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(b.flags));
        this.collisionProfile = b.collisionProfile;
        this.lookTarget = b.lookTarget;
        this.lookPoint = b.lookPoint;
        // List.copyOf takes a snapshot of the caller's list and throws NullPointerException if it
        // contains a null entity, so a bad target list fails here in build() rather than later.
        this.frameTargets = List.copyOf(b.frameTargets);
        this.frameWeight = b.frameWeight;
        this.anchor = b.anchor;
        this.freeLook = b.freeLook;
        this.offset = b.offset;
        this.roll = b.roll;
        this.fovMultiplier = b.fovMultiplier;
        this.inputMode = b.inputMode;
        // Copying into a LinkedHashMap keeps the insertion order of extra() calls in the
        // unmodifiable view.
        this.extras = Collections.unmodifiableMap(new LinkedHashMap<>(b.extras));
    }

    public static Builder builder(String source) {
        return new Builder(source);
    }

    public String source() {
        return source;
    }

    public Channel channel() {
        return channel;
    }

    public int priority() {
        return priority;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public int blendInTicks() {
        return blendInTicks;
    }

    public Curve blendInCurve() {
        return blendInCurve;
    }

    public int blendOutTicks() {
        return blendOutTicks;
    }

    public Curve blendOutCurve() {
        return blendOutCurve;
    }

    public Cede cede() {
        return cede;
    }

    public boolean releaseOnPlayerInput() {
        return releaseOnPlayerInput;
    }

    public boolean heartbeat() {
        return heartbeat;
    }

    public boolean consumesMouse() {
        return consumesMouse;
    }

    public Set<Flag> flags() {
        return flags;
    }

    public String collisionProfile() {
        return collisionProfile;
    }

    public Entity lookTarget() {
        return lookTarget;
    }

    public Supplier<Vec3> lookPoint() {
        return lookPoint;
    }

    public List<Entity> frameTargets() {
        return frameTargets;
    }

    public float frameWeight() {
        return frameWeight;
    }

    public Supplier<Vec3> anchor() {
        return anchor;
    }

    public boolean freeLook() {
        return freeLook;
    }

    public Supplier<Vec3> offset() {
        return offset;
    }

    public FloatSupplier roll() {
        return roll;
    }

    public float fovMultiplier() {
        return fovMultiplier;
    }

    public InputMode inputMode() {
        return inputMode;
    }

    public Map<String, Object> extras() {
        return extras;
    }

    /** Fluent builder. {@link #build()} validates nothing. */
    public static final class Builder {
        private final String source;
        private Channel channel = Channel.POSE;
        private int priority = 0;
        private int durationTicks = UNTIL_RELEASED;
        private int blendInTicks = 6;
        private Curve blendInCurve = Curve.SMOOTHSTEP;
        private int blendOutTicks = 8;
        private Curve blendOutCurve = Curve.SMOOTHSTEP;
        private Cede cede = Cede.SUSPEND;
        private boolean releaseOnPlayerInput = false;
        private boolean heartbeat = false;
        private boolean consumesMouse = false;
        private final Set<Flag> flags = EnumSet.noneOf(Flag.class);
        private String collisionProfile = null;
        private Entity lookTarget = null;
        private Supplier<Vec3> lookPoint = null;
        private List<Entity> frameTargets = List.of();
        private float frameWeight = 1f;
        private Supplier<Vec3> anchor = null;
        private boolean freeLook = false;
        private Supplier<Vec3> offset = null;
        private FloatSupplier roll = null;
        private float fovMultiplier = 1f;
        private InputMode inputMode = null;
        private final Map<String, Object> extras = new LinkedHashMap<>();

        private Builder(String source) {
            // A null source fails here, at builder(null), before any other setter can run.
            this.source = Objects.requireNonNull(source, "source");
        }

        public Builder channel(Channel c) {
            // Channel and cede are the only single-value setters that reject null; the other
            // object setters store null as given.
            this.channel = Objects.requireNonNull(c);
            return this;
        }

        public Builder priority(int p) {
            this.priority = p;
            return this;
        }

        /**
         * The tick count is stored unchanged; pass UNTIL_RELEASED to keep the request until its
         * handle is released.
         */
        public Builder duration(int ticks) {
            this.durationTicks = ticks;
            return this;
        }

        public Builder blendIn(int ticks, Curve curve) {
            // Negative tick counts clamp to zero, so blendIn(-3, c) stores 0 ticks; the curve is
            // not checked.
            this.blendInTicks = Math.max(0, ticks);
            this.blendInCurve = curve;
            return this;
        }

        public Builder blendOut(int ticks, Curve curve) {
            // Clamps the same way as blendIn, so blendOut(-5, c) also stores 0.
            this.blendOutTicks = Math.max(0, ticks);
            this.blendOutCurve = curve;
            return this;
        }

        public Builder cede(Cede c) {
            this.cede = Objects.requireNonNull(c);
            return this;
        }

        public Builder releaseOnPlayerInput(boolean v) {
            this.releaseOnPlayerInput = v;
            return this;
        }

        public Builder heartbeat(boolean v) {
            this.heartbeat = v;
            return this;
        }

        public Builder consumesMouse(boolean v) {
            this.consumesMouse = v;
            return this;
        }

        public Builder require(Flag f) {
            // Flags accumulate across calls; requiring the same flag twice leaves one entry.
            this.flags.add(Objects.requireNonNull(f));
            return this;
        }

        public Builder collision(String profile) {
            this.collisionProfile = profile;
            return this;
        }

        public Builder lookAt(Entity target) {
            // Sets only the entity target and leaves any point supplier from the other overload in
            // place.
            this.lookTarget = target;
            return this;
        }

        public Builder lookAt(Supplier<Vec3> point) {
            // Sets only the point supplier and leaves any entity target in place.
            this.lookPoint = point;
            return this;
        }

        public Builder frame(List<Entity> targets, float weight) {
            // A null list becomes an empty list, and the weight is stored whatever the list holds;
            // the list itself is copied only when build() runs.
            this.frameTargets = targets == null ? List.of() : targets;
            this.frameWeight = weight;
            return this;
        }

        public Builder tripod(Supplier<Vec3> anchor, boolean freeLook) {
            // The anchor and freeLook are set together, so calling tripod again replaces both.
            this.anchor = anchor;
            this.freeLook = freeLook;
            return this;
        }

        public Builder offset(Supplier<Vec3> localOffset) {
            this.offset = localOffset;
            return this;
        }

        public Builder roll(FloatSupplier degrees) {
            this.roll = degrees;
            return this;
        }

        public Builder fov(float multiplier) {
            this.fovMultiplier = multiplier;
            return this;
        }

        public Builder input(InputMode mode) {
            this.inputMode = mode;
            return this;
        }

        /** Key → owner-defined value. For concepts this schema does not model. */
        public Builder extra(String key, Object value) {
            // Putting an existing key again replaces its value but keeps the key's first position
            // in the order.
            this.extras.put(key, value);
            return this;
        }

        public CameraRequest build() {
            // The builder stays usable after this call, and each call produces a separate request
            // with fresh copies of the collections.
            return new CameraRequest(this);
        }
    }
}
