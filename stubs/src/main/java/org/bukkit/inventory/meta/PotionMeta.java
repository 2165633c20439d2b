// Stand-in for the Paper server API: the meta of a potion, its custom effects and colour.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {

    private List<PotionEffect> customEffects = new ArrayList<>();
    private Color color;

    /** Adds the effect; one of the same type stays unless overwrite replaces it. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (customEffects.stream().anyMatch(old -> old.getType() == effect.getType())) {
            if (!overwrite) {
                return false;
            }
            // Paper puts the new effect in the old one's place and returns false for an identical
            // one; this stub removes the old one and appends the new one at the end.
            customEffects.removeIf(old -> old.getType() == effect.getType());
        }
        return customEffects.add(effect);
    }

    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    public void setColor(Color value) {
        color = value;
    }

    public Color getColor() {
        return color;
    }

    public boolean hasColor() {
        return color != null;
    }

    @Override
    protected List<Object> properties() {
        List<Object> properties = super.properties();
        properties.add(customEffects);
        properties.add(color);
        return properties;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }
}
