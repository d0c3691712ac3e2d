// Stand-in for com.google.firebase.ktx.Firebase (Firebase Kotlin extensions), written for this
// project: the object the ktx extension properties (Firebase.remoteConfig) hang on.
package com.google.firebase.ktx

object Firebase
