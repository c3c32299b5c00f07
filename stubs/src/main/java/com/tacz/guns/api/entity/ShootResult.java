// Stand-in for TaCZ's ShootResult: the outcome of an operator's shot attempt.
package com.tacz.guns.api.entity;

public enum ShootResult { SUCCESS, NOT_DRAW, NOT_GUN, ID_NOT_EXIST, NO_AMMO, NEED_BOLT, IS_RELOADING }
