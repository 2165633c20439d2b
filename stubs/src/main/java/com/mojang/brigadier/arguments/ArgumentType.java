// Stand-in for brigadier: the kind of value an argument node reads from one word.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {

    T parse(String word);
}
