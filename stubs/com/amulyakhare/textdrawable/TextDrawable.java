// Stand-in for the TextDrawable library, which no registry serves: the code names the type of an
// unused field only.
package com.amulyakhare.textdrawable;

public class TextDrawable {
}
