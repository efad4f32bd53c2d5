/*
 * Defines a runnable entry point whose body is empty, so launching it does nothing.
 */
package com.github.dalravo.servicer

/**
 * Top-level private restricts access to the enclosing servicer package.
 */
private object TestApp extends App {}
