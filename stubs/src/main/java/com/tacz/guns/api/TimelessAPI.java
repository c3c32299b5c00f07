// Stand-in for TaCZ's TimelessAPI: looks up the gun index loaded from the gun packs (here a built-in table).
package com.tacz.guns.api;

import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    /** id, magazine, fire modes, bolt action (b) or not (-), damage, rounds per minute. */
    private static final String GUN_PACK = """
            ak47 30 AUTO,SEMI - 7 600
            db_long 2 SEMI - 18 300
            db_short 2 SEMI - 16 300
            fn_fal 20 AUTO,SEMI - 8 650
            glock_17 17 SEMI - 5 450
            hk416d 30 AUTO,SEMI - 6 800
            hk_mk23 12 SEMI - 6 400
            hk_mp5a5 30 AUTO,SEMI,BURST - 5 800
            kar98 5 SEMI b 16 60
            m1911 7 SEMI - 6 400
            m4a1 30 AUTO,SEMI - 6 750
            mk14 20 AUTO,SEMI - 9 450
            rpg7 1 SEMI - 30 60
            scar_h 20 AUTO,SEMI - 8 600
            sks_tactical 10 SEMI - 8 400
            springfield1873 1 SEMI b 14 60
            thompson 30 AUTO,SEMI - 6 700
            ump45 25 AUTO,SEMI - 6 600
            uzi 32 AUTO,SEMI - 4 900
            vector45 25 AUTO,SEMI,BURST - 5 1100
            """;
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new HashMap<>();

    static {
        for (String line : GUN_PACK.strip().split("\n")) {
            String[] f = line.trim().split(" ");
            GUNS.put(ResourceLocation.fromNamespaceAndPath("tacz", f[0]), new CommonGunIndex(new GunData(Integer.parseInt(f[1]),
                    Arrays.stream(f[2].split(",")).map(FireMode::valueOf).toList(), f[3].equals("b"), Float.parseFloat(f[4]), Integer.parseInt(f[5]))));
        }
    }

    /**
     * Only ids in the built-in table above are found. TaCZ looks ids up in the indexes loaded from
     * all gun packs, so a pack gun missing from this table gives an empty Optional here.
     */
    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.ofNullable(gunId == null ? null : GUNS.get(gunId)); }

    private TimelessAPI() {}
}
