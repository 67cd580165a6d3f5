// Stand-in for the guns mod: com.tacz.guns.resource.pojo.data.gun.BulletData, members the mod calls only.
package com.tacz.guns.resource.pojo.data.gun;

/** Plain ammunition data; the bullet copies its fields at creation. */
public class BulletData {
    public float damage = 5.0f;
    public float gravity = 0.02f;
    public float friction = 0.01f;
    public float lifeSecond = 10.0f;
    public int pierce = 1;
    public float headShotMultiplier = 1.5f;
    public float armorIgnore;
    public float effectiveRange = 100.0f;
    public Ignite ignite = new Ignite(false, false);
    public ExplosionData explosionData;

    public Ignite getIgnite() {
        return ignite;
    }

    public float getFriction() {
        return friction;
    }

    public float getLifeSecond() {
        return lifeSecond;
    }
}
