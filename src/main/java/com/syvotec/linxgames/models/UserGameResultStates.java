/*
 * Three match outcomes for the user, parcelled by MatchDetails through serialization.
 */
package com.syvotec.linxgames.models;

public enum UserGameResultStates {

    DRAW, LOSE, WIN;
}
