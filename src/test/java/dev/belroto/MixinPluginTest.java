package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.belroto.mixin.PxsMixinPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

/** ParCool 4+ applies only the v4 mixins, ParCool 3 only the others, absent or unreadable all. */
class MixinPluginTest {

    /** Whether a v4 mixin and a ParCool 3 mixin apply with {@code parcool} loaded (null: absent). */
    private static List<Boolean> applied(String parcool) {
        Map<String, String> mods = new HashMap<>(Map.of(BelroTo.MOD_ID, "1.0.0"));
        if (parcool != null) mods.put(BelroTo.PARCOOL_ID, parcool);
        LoadingModList.load(mods);
        PxsMixinPlugin plugin = new PxsMixinPlugin();
        plugin.onLoad("dev.belroto.mixin");
        return List.of(plugin.shouldApplyMixin("com.alrex.parcool.common.action.impl.HangOn", "dev.belroto.mixin.v4.HangOnMixin"),
                plugin.shouldApplyMixin("com.alrex.parcool.utilities.WorldUtil", "dev.belroto.mixin.WorldUtilMixin"));
    }

    @Test
    void parCoolVersionPicksTheMixins() {
        assertEquals(List.of(true, false), applied("4.1.0"));
        assertEquals(List.of(false, true), applied("3.4.1"));
        assertEquals(List.of(true, true), applied(null));
        assertEquals(List.of(true, true), applied("snapshot-4"));
    }
}
