package ads.reward;

/**
 * Deprecated; describes a reward by its type and amount.
 */
@Deprecated
public interface RewardItem {
    /**
     * Returns the type of the reward.
     */
    public abstract String getType();

    /**
     * Returns the amount of the reward.
     */
    public abstract int getAmount();
}
