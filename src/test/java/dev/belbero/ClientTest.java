package dev.belbero;

import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimSeatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

class ClientTest extends GameTestBase {

    @Override
    protected Dist dist() {
        return Dist.CLIENT;
    }

    @Test
    void explore() {
        RandomSource.setHostSeed(7);
        fill(-45, 63, -45, 45, 63, 45, Blocks.STONE.defaultBlockState());
        DwellerConfig.CARRY_SECONDS.set(2);
        DwellerConfig.HANG_CHANCE.set(1.0);
        ServerPlayer alex = join("Alex", 0, 64, 0);
        Minecraft mc = Minecraft.start(server, alex);
        System.out.println("SPAWN " + console("dweller spawn Alex"));
        fill(-45, 69, -45, 45, 69, 45, Blocks.STONE.defaultBlockState());
        DwellerConfig.HUNT_TRIGGER_DISTANCE.set(45);
        alex.chat("hello");
        for (int i = 0; i < 600; i++) {
            server.tick();
            mc.tick();
            mc.frame(0.5F);
            DwellerEntity d = level.getEntitiesOfClass(DwellerEntity.class, alex.getBoundingBox().inflate(60)).stream().findFirst().orElse(null);
            if (i % 10 == 0 || alex.getVehicle() != null) {
                System.out.println(i + " " + (d == null ? "none" : d.getDwellerState() + " " + d.distanceTo(alex) + " " + d.position()) + " veh=" + alex.getVehicle()
                        + " cam=" + mc.options.getCameraType() + " fov=" + mc.fov + " roll=" + mc.cameraRoll + " gui=" + mc.gui.allText().replace('\n', '|') + " blits=" + mc.gui.blits.size()
                        + " played=" + mc.getSoundManager().played.size());
            }
            if (alex.getVehicle() instanceof VictimSeatEntity && i > 500) {
                break;
            }
        }
    }
}
