// Stand-in for the MongoDB Stitch anonymous credential
// (com.mongodb.stitch.core.auth.providers.anonymous.AnonymousCredential), written for this project.
package com.mongodb.stitch.core.auth.providers.anonymous;

public class AnonymousCredential {
}
