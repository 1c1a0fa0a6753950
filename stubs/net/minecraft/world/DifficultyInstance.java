// Stand-in for Minecraft's DifficultyInstance: the local difficulty (plain: from the difficulty and the time).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        float age = Math.min(Math.max((levelTime - 72000.0F) / 1440000.0F, 0.0F), 1.0F);
        this.effective = base == Difficulty.PEACEFUL ? 0.0F : base.ordinal() * (0.75F + age * 0.25F);
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effective; }
}
