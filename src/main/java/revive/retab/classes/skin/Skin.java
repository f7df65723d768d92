/*
 * Holds a signed texture value and signature, plus optionally the UUID of the player they were
 * looked up for. It turns them into a GameProfile carrying a single "textures" property. update
 * re-reads the pair through SkinValuesFetcher using that UUID, so a skin built from the fallback
 * pair is refreshed in place once the fetcher has cached the real values. equals and hashCode
 * cover all three fields, so the same texture tied to two different players gives two unequal
 * skins.
 */
package revive.retab.classes.skin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

public class Skin {
    private String textureValue;
    private String signatureValue;

    /**
     * The player the values belong to; null when the two-argument constructor is used.
     */
    private UUID applied;

    public Skin(String textureValue, String signatureValue) {
        this.textureValue = textureValue;
        this.signatureValue = signatureValue;
    }

    public Skin(String textureValue, String signatureValue, UUID applied) {
        this.textureValue = textureValue;
        this.signatureValue = signatureValue;
        this.applied = applied;
    }
    
    /**
     * The profile has a random id and an empty name, so only its textures property carries
     * information.
     */
    public GameProfile createProfile() {
        GameProfile prf = new GameProfile(UUID.randomUUID(), "");
        prf.getProperties().put("textures", new Property("textures", textureValue, signatureValue));
        return prf;
    }

    public GameProfile createProfile(UUID id) {
        GameProfile prf = new GameProfile(id, "");
        prf.getProperties().put("textures", new Property("textures", textureValue, signatureValue));
        return prf;
    }

    /**
     * Until the fetcher has cached values for applied, this copies the fallback pair in again and
     * leaves a lookup queued, so a later call is needed to pick up the real skin.
     */
    public void update(SkinValuesFetcher fetcher) {
        Skin s = fetcher.fromPlayer(applied);
        this.applied = s.applied;
        this.signatureValue = s.signatureValue;
        this.textureValue = s.textureValue;
    }

    public String getTextureValue() {
        return textureValue;
    }
    public String getSignatureValue() {
        return signatureValue;
    }

    @Override
    public Skin clone() {
        return new Skin(textureValue, signatureValue, applied);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((applied == null) ? 0 : applied.hashCode());
        result = prime * result + ((signatureValue == null) ? 0 : signatureValue.hashCode());
        result = prime * result + ((textureValue == null) ? 0 : textureValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Skin other = (Skin) obj;
        if (applied == null) {
            if (other.applied != null)
                return false;
        } else if (!applied.equals(other.applied))
            return false;
        if (signatureValue == null) {
            if (other.signatureValue != null)
                return false;
        } else if (!signatureValue.equals(other.signatureValue))
            return false;
        if (textureValue == null) {
            if (other.textureValue != null)
                return false;
        } else if (!textureValue.equals(other.textureValue))
            return false;
        return true;
    }
}
