/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError (see FirebaseDatabase): the in-memory tree
 * never fails, so callbacks get null.
 */
package com.google.firebase.database;

/**
 * Empty here, unlike the SDK's class, which has getCode and getMessage.
 */
public class DatabaseError {
}
