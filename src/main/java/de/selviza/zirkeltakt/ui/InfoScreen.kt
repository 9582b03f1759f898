/*
 * Shows one of four info pages inside a shared Scaffold, where the InfoKind picks both the title
 * string and the single list item that holds the page body. Every body reads colors from
 * LocalPalette and strings from LocalTxt, so a change of theme or language recomposes the page.
 * The Help page builds one card per text pair from the string bundle. The What's new page builds
 * one card per CHANGELOG entry and picks that entry's lines by the current language. AboutBody
 * uses InfoRow for its label/value rows, and the Privacy page is a plain TextBlock.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBackIos
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.selviza.zirkeltakt.i18n.CHANGELOG
import de.selviza.zirkeltakt.i18n.LocalTxt

/**
 * Detail/info screen for About, Help, What's new or Privacy. [kind] picks the
 * content, the chrome (title bar, back button) is shared.
 */
@Composable
fun InfoScreen(kind: InfoKind, onBack: () -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    // Because this `when` is used as an expression, it must cover every InfoKind, so adding a kind
    // forces a title here as well as a body below.
    val title = when (kind) {
        InfoKind.ABOUT -> t.infoAbout
        InfoKind.HELP -> t.infoHelp
        InfoKind.WHATSNEW -> t.infoWhatsNew
        InfoKind.PRIVACY -> t.infoPrivacy
    }
    // The Scaffold's inner padding carries the top bar height. It is applied as the list's
    // contentPadding rather than as a modifier, so the first item starts below the bar while the
    // content can still scroll through that area. The bottom inset also gets an extra 24dp.
    Scaffold(
        containerColor = p.bg,
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(title, color = LocalPalette.current.fg, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The AutoMirrored icon flips in right-to-left layouts, so the back arrow
                        // always points toward the leading edge.
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBackIos,
                            contentDescription = t.back,
                            tint = LocalPalette.current.fg,
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = p.bg,
                    scrolledContainerColor = p.bg,
                ),
            )
        },
    ) { inner ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(
                top = inner.calculateTopPadding(),
                bottom = inner.calculateBottomPadding() + 24.dp,
            ),
        ) {
            // Each kind becomes exactly one lazy item, so each whole body is composed as a single
            // item rather than being split lazily into rows.
            when (kind) {
                InfoKind.ABOUT -> item { AboutBody() }
                InfoKind.HELP -> item { HelpBody() }
                InfoKind.WHATSNEW -> item { WhatsNewBody() }
                InfoKind.PRIVACY -> item { TextBlock(t.privacyBody) }
            }
        }
    }
}

@Composable
private fun AboutBody() {
    val p = LocalPalette.current
    val t = LocalTxt.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        Text(
            "Zirkeltakt",
            color = p.fg,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            t.aboutTagline,
            modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp),
            color = p.fg2,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        SurfaceCard {
            InfoRow(t.aboutVersionLabel, "0.3.3-debug")
            LineDivider()
            InfoRow(t.aboutDeveloperLabel, "Sample Dev")
            LineDivider()
            InfoRow(t.aboutCopyright, "")
        }
        Spacer(Modifier.height(14.dp))
        // This repeats the same privacyBody text that the Privacy page shows, but in a smaller and
        // dimmer style.
        Text(
            t.privacyBody,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = p.fg3,
            fontSize = 13.sp,
            lineHeight = 19.sp,
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    val p = LocalPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label's weight of 1f takes up all width the value does not need, which pushes the
        // value to the right edge.
        Text(label, modifier = Modifier.weight(1f), color = p.fg, fontWeight = FontWeight.Medium)
        // An empty value skips the second Text entirely, so no zero-width element is added to the
        // row.
        if (value.isNotEmpty()) {
            Text(value, color = p.fg2, fontFamily = NumFont)
        }
    }
}

@Composable
private fun HelpBody() {
    val p = LocalPalette.current
    val t = LocalTxt.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // This 4dp spacer plus the 16dp spacing places the first card 20dp below the top of the
        // list.
        Spacer(Modifier.height(4.dp))
        // Help is a series of short blocks (label + body)
        t.helpBody.forEach { (head, body) ->
            SurfaceCard {
                // Each helpBody element is destructured into head and body and gets its own card.
                // An empty helpBody leaves only the spacer.
                Column(
                    Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(head, color = p.fg, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(body, color = p.fg2, fontSize = 14.sp, lineHeight = 20.sp)
                }
            }
        }
    }
}

@Composable
private fun WhatsNewBody() {
    val p = LocalPalette.current
    val t = LocalTxt.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // As on the Help page, the first card ends up 4 + 14 = 18dp below the top.
        Spacer(Modifier.height(4.dp))
        CHANGELOG.forEach { entry ->
            SurfaceCard {
                Column(
                    Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Bottom alignment lines the 13sp date up with the baseline area of the 20sp
                    // version text, and the weighted Spacer pushes the date to the right edge.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            entry.version,
                            color = p.fg,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = NumFont,
                        )
                        Spacer(Modifier.weight(1f))
                        Text(entry.date, color = p.fg3, fontSize = 13.sp)
                    }
                    // The entry supplies its lines for the bundle's current language code, so
                    // switching language changes the bullet text without changing the version or
                    // date.
                    entry.lines(t.lang).forEach { line ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // The middle dot serves as the bullet. Top alignment keeps it next to
                            // the first line when the text wraps.
                            Text("·", color = p.fg3)
                            Text(line, color = p.fg2, fontSize = 14.sp, lineHeight = 20.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses 20dp horizontal padding instead of the 16dp used by the card-based bodies, since it has no
 * card around it.
 */
@Composable
private fun TextBlock(text: String) {
    val p = LocalPalette.current
    Text(
        text,
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 12.dp),
        color = p.fg2,
        fontSize = 15.sp,
        lineHeight = 22.sp,
    )
}
