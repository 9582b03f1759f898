package de.selviza.zirkeltakt.model

/** Formats seconds as H:MM:SS / M:SS for display. */
fun formatTime(totalSeconds: Int): String {
    // Negative input shows as 0:00.
    val t = totalSeconds.coerceAtLeast(0)
    val h = t / 3600
    val m = (t % 3600) / 60
    val s = t % 60
    // For example, 3725 gives "1:02:05" and 125 gives "2:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/** Parses a duration field ("M:SS" or plain seconds) into seconds, or null if it is not valid. */
fun parseTime(input: String): Int? {
    val s = input.trim()
    return if (s.contains(':')) {
        val p = s.split(':')
        if (p.size != 2) null else {
            val m = p[0].toIntOrNull() ?: return null
            val sec = p[1].toIntOrNull() ?: return null
            // Minutes are unbounded, so "90:00" is 5400. Seconds must be 0..59, so "1:75" is
            // rejected.
            if (sec in 0..59 && m >= 0) m * 60 + sec else null
        }
    } else s.toIntOrNull()?.takeIf { it >= 0 }
}
