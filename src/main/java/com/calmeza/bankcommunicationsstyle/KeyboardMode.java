/*
 * The four layouts that SecureKeyboard.setMode switches between.
 */
package com.calmeza.bankcommunicationsstyle;

enum KeyboardMode { ALP, ALPCAP, DIGSYMBOL, DIGSYMBOLMORE }
