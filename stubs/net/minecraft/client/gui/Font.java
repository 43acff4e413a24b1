// Stand-in for Minecraft's Font: a built-in 5x8 bitmap font, each glyph as wide as its lit columns plus one, 9px line height.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    // Printable ASCII 32..126, 8 rows a glyph, each row 5 bits (leftmost column highest) as a base-32 digit
    private static final String GLYPHS =
            "0000000044444040AAA00000AAVAVAA04FKE5U40OP248J30CIK8LID044800000248884208422248004LEL400044V4400"
            + "00000448000V000000000CC001248G00EHJLPHE04C4444E0EH1248V0V2421HE026AIV220VGU11HE068GUHHE0V1248880"
            + "EHHEHHE0EHHF12C00CC0CC000CC0C480248G842000V0V00084212480EH124040EH1DLLE0EHHVHHH0UHHUHHU0EHGGGHE0"
            + "SIHHHIS0VGGUGGV0VGGUGGG0EHGNHHF0HHHVHHH0E44444E072222IC0HIKOKIH0GGGGGGV0HRLLHHH0HHPLJHH0EHHHHHE0"
            + "UHHUGGG0EHHHLID0UHHUKIH0FGGE11U0V4444440HHHHHHE0HHHHHA40HHHLLLA0HHA4AHH0HHHA4440V1248GV0E88888E0"
            + "0G842100E22222E04AH000000000000V8420000000E1FHF0GGMPHHU000EGGHE011DJHHF000EHVGE0698S888000FHHF1E"
            + "GGMPHHH040C444E0206222ICGGIKOKI0C44444E000QLLHH000MPHHH000EHHHE000UHHUGG00FHHF1100MPGGG000FGE1U0"
            + "88S8896000HHHJD000HHHA4000HHLLA000HA4AH000HHHF1E00V248V0244844204444444084424480008L2000";
    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        return text.chars().map(c -> advance((char) c)).sum();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        int width = 0;
        while (end < text.length() && width + advance(text.charAt(end)) <= maxWidth) {
            width += advance(text.charAt(end++));
        }
        return text.substring(0, end);
    }

    static boolean pixel(char c, int column, int row) {
        return (bits(c, row) >> (4 - column) & 1) != 0;
    }

    // The glyph's first lit column, where drawing it starts
    static int left(char c) {
        return Integer.numberOfLeadingZeros(columns(c)) - 27;
    }

    // The glyph's lit columns plus one column of spacing; the space is 4px
    static int advance(char c) {
        int columns = columns(c);
        return columns == 0 ? 4 : 6 - left(c) - Integer.numberOfTrailingZeros(columns);
    }

    private static int columns(char c) {
        int columns = 0;
        for (int row = 0; row < 8; row++) {
            columns |= bits(c, row);
        }
        return columns;
    }

    private static int bits(char c, int row) {
        if (c >= 32 && c <= 126) {
            return Character.digit(GLYPHS.charAt((c - 32) * 8 + row), 32);
        }
        return row == 0 || row == 6 ? 31 : row < 6 ? 17 : 0;
    }
}
