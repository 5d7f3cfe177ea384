package com.lorrono;

import net.neoforged.fml.common.Mod;

/**
 * Mod entry point for LorroNo.
 */
@Mod("lorrono")
public final class LorroNo {}
