package de.selviza.zirkeltakt.model

/** The different timer phases. */
enum class Phase { PREPARE, WORK, REST, ROUND_REST, COOLDOWN }
