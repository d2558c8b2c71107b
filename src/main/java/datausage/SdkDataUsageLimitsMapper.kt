package datausage

/** Maps the SDK's data usage limits ([app.sdk.SdkDataUsageLimits]) for [task.stats.TaskUsageCalculator]. */
class SdkDataUsageLimitsMapper
