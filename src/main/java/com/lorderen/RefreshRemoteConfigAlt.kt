/*
 * Same call as refreshRemoteConfig: one remote config fetch through the activity's repository.
 */
package com.lorderen

suspend fun refreshRemoteConfigAlt(activity: MainActivity) {
    activity.configRepository.fetchRemoteConfig()
}
