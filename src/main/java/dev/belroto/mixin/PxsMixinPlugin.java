/*
 * Decides, per mixin class, whether to apply it, from the major version of the installed ParCool.
 * onLoad reads that version once through the mod loader's mod list and caches it in parcoolMajor.
 * shouldApplyMixin then checks each mixin's package against it, with 0 marking absent or
 * unreadable. The remaining plugin hooks do nothing or return null.
 */
package dev.belroto.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Picks parkour mixins that match the installed ParCool.
 *
 * <p>{@code dev.belroto.mixin.v4.*} is applied only for ParCool 4 or later, every other mixin only
 * for earlier versions. When ParCool is absent or its version cannot be read, every mixin is applied.
 */
public class PxsMixinPlugin implements IMixinConfigPlugin {

    private static final String PARCOOL_ID = "parcool";
    private static final String V4_PACKAGE = "dev.belroto.mixin.v4.";

    /**
     * Major version cached by onLoad. It is 0 when ParCool is missing or its version could not be
     * parsed, which is also the field's default before onLoad runs.
     */
    private int parcoolMajor;

    @Override
    public void onLoad(final String mixinPackage) {
        this.parcoolMajor = detectParCoolMajor();
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        if (this.parcoolMajor == 0) {
            return true;
        }
        // For example, version 4.1.0 gives major 4, so
        // dev.belroto.mixin.v4.InteractingWallDirectionMixin applies and WorldUtilMixin does not;
        // with 3.2.5 the reverse holds.
        final boolean forVersion4 = mixinClassName.startsWith(V4_PACKAGE);
        // With major 4 or later only v4 mixins apply; below 4 only the others apply.
        return forVersion4 == (this.parcoolMajor >= 4);
    }

    /**
     * Uses reflection throughout, so the plugin has no compile-time link to the loader classes.
     * The chain is LoadingModList.get(), then getModFileById("parcool"), then getVersion() of the
     * file's first declared mod only. Any missing class or method, or any thrown error, yields 0.
     */
    private static int detectParCoolMajor() {
        try {
            final Class<?> loadingModList = Class.forName("net.neoforged.fml.loading.LoadingModList");
            final Object instance = loadingModList.getMethod("get").invoke(null);
            final Object modFile = loadingModList.getMethod("getModFileById", String.class).invoke(instance, PARCOOL_ID);
            if (modFile == null) {
                return 0;
            }
            final Class<?> fileInfo = Class.forName("net.neoforged.neoforgespi.language.IModFileInfo");
            @SuppressWarnings("unchecked") final List<Object> mods = (List<Object>) fileInfo.getMethod("getMods").invoke(modFile);
            if (mods == null || mods.isEmpty()) {
                return 0;
            }
            final Object info = mods.get(0);
            final Class<?> modInfo = Class.forName("net.neoforged.neoforgespi.language.IModInfo");
            final Object version = modInfo.getMethod("getVersion").invoke(info);
            // A null version becomes the text "null", which majorOf reads as 0.
            return majorOf(String.valueOf(version));
        } catch (final Throwable unreadable) {
            return 0;
        }
    }

    private static int majorOf(final String version) {
        // Scans the leading run of digits: "12.0" stops at end 2 and gives 12, while "v4" stops at
        // 0 and gives 0. A digit run too long for an int throws and also gives 0.
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(version.substring(0, end));
        } catch (final NumberFormatException malformed) {
            return 0;
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
                         final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
                          final IMixinInfo mixinInfo) {
    }
}
