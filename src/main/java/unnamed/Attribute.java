package unnamed;

// An icon frame of a cooldown (CooldownIcon.frames); nothing reads one yet.
public final class Attribute
{
}
