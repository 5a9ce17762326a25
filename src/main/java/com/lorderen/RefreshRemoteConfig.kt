/*
 * Asks the activity's config repository to fetch the remote config.
 */
package com.lorderen

suspend fun refreshRemoteConfig(activity: MainActivity) {
    activity.configRepository.fetchRemoteConfig()
}
