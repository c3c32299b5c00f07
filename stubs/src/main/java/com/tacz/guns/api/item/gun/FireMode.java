// Stand-in for TaCZ's FireMode: the ways a gun can fire.
package com.tacz.guns.api.item.gun;

public enum FireMode { AUTO, SEMI, BURST }
