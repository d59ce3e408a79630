// Stand-in for the Minecraft b1.7.3 client's main class, which is not rebuilt here: it only shows
// that the launcher started it with the username as its first argument.
package net.minecraft.client;

public class Minecraft {
    public static void main(String[] args) {
        System.out.println("Stand-in game started as " + args[0]);
    }
}
