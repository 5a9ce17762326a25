/*
 * Shows an onboarding pager built from the banners in the supplied config, one full-screen page
 * per banner, with the page's background color parsed from the banner and its media drawn through
 * MediaDecoder. A skip label at the top and a button at the bottom sit over the pager. The button
 * scrolls forward one page at a time until the last page. On the last page, and from the skip
 * label on any page, it calls completeIntro, which stores the shown flag in shared preferences
 * before handing control back through onIntroFinished.
 */
package com.lorderen.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.data.AppConfig
import com.lorderen.ui.components.MediaDecoder
import com.lorderen.ui.components.mediaPositionAlignment
import kotlinx.coroutines.launch

@Composable
fun IntroScreen(
    config: AppConfig,
    onIntroFinished: () -> Unit,
) {
    val intro = config.intro
    // With no banners the intro is left at once, once and outside composition, and the shown flag
    // is not written. Returning here also skips the pager state below.
    if (intro.banners.isEmpty()) {
        LaunchedEffect(Unit) { onIntroFinished() }
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The page count comes from a lambda that reads banners.size, so the pager follows the list it
    // is given.
    val pagerState = rememberPagerState(initialPage = 0) { intro.banners.size }
    // Recomputed on each recomposition as currentPage changes; with three banners it is true only
    // when currentPage is 2, and it drives both the button action and its label.
    val lastPage = pagerState.currentPage == intro.banners.size - 1

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val banner = intro.banners[page]
            // Keyed on the color string, so the parse runs again only when that string changes. A
            // blank string gives black, and so does a string that parseColor rejects by throwing,
            // such as "#12".
            val bg = remember(banner.backgroundColor) {
                try {
                    if (banner.backgroundColor.isNotBlank()) Color(android.graphics.Color.parseColor(banner.backgroundColor)) else Color.Black
                } catch (_: Exception) { Color.Black }
            }
            // The corner radius reaches the image only through clip in the padded branch below;
            // without padding, the media fills the page with square corners.
            val radius = RoundedCornerShape(intro.cornerRadiusPx.dp)
            // Padding comes before clip, so the rounded clip is applied to the inset area and the
            // page background shows in the padded margin.
            val imageModifier = if (intro.paddingEnabled) Modifier.fillMaxSize().padding(intro.paddingPx.dp).clip(radius) else Modifier.fillMaxSize()
            Box(modifier = Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
                Box(
                    modifier = imageModifier,
                    contentAlignment = mediaPositionAlignment(banner.position),
                ) {
                    // Every display setting here is taken from the banner as is; this screen adds
                    // only the fill-size modifier.
                    MediaDecoder(
                        url = banner.mediaUrl,
                        type = banner.mediaType,
                        fit = banner.fit,
                        position = banner.position,
                        videoSound = banner.videoSound,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }

        // Modifier order matters: statusBarsPadding keeps the label below the status bar, and
        // because clickable follows padding, only the text itself, not the 20dp margin, responds
        // to taps.
        Text(
            "رد کردن",
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(20.dp)
                .clickable { completeIntro(context, onIntroFinished) },
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One indicator per banner; the active one is widened from 8dp to 24dp, and
                // CircleShape turns it into a pill. With three banners on page 1, the widths are
                // 8, 24, 8.
                repeat(intro.banners.size) { index ->
                    val active = pagerState.currentPage == index
                    Box(
                        Modifier
                            .height(8.dp)
                            .width(if (active) 24.dp else 8.dp)
                            .clip(CircleShape)
                            .background(if (active) Color(0xFF007AFF) else Color.White.copy(alpha = 0.4f)),
                    )
                }
            }

            Button(
                onClick = {
                    if (lastPage) {
                        completeIntro(context, onIntroFinished)
                    } else {
                        // onClick is not a suspend context, so the animated scroll runs in the
                        // scope remembered with this composition. currentPage + 1 stays in range
                        // because the last page takes the other branch.
                        scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF007AFF)),
            ) {
                Text(
                    if (lastPage) "شروع کار با برنامه" else "صفحه بعدی",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// Remembers that the intro has been shown, then leaves it.
private fun completeIntro(context: Context, onIntroFinished: () -> Unit) {
    // apply updates the in-memory preferences at once and writes to disk in the background, so the
    // flag is already set when the callback below runs.
    context.getSharedPreferences("apppash_config_prefs", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("intro_shown_once", true)
        .apply()
    onIntroFinished()
}
