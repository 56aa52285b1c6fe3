package com.telrenor.scanlib.signature_board;

/**
 * Empty class with no members.
 */
public class SignatureBoardView {
}
