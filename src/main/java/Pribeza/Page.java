package Pribeza;

/**
 * One saved page: its name in glyph codes and the absolute text offset it was saved at.
 */
final class Page
{

    byte title[];
    int titleLength;
    int target;
}
