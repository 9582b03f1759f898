/*
 * Four enum constants naming the kinds of informational content.
 */
package de.selviza.zirkeltakt.ui

enum class InfoKind { ABOUT, HELP, WHATSNEW, PRIVACY }
