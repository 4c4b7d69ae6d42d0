/*
 * Time zone pinned to one UtcOffset; it passes a zone id to BaseTimeZone and is serialized through
 * FixedOffsetTimeZoneSerializer.
 */
package timezone

import serializers.FixedOffsetTimeZoneSerializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

import java.time.ZoneId

@Serializable(with = FixedOffsetTimeZoneSerializer::class)
class FixedOffsetTimeZone internal constructor(
    private val offset: UtcOffset,
    zoneId: ZoneId,
) : BaseTimeZone(zoneId) {

    /**
     * The public constructor takes the zone id from the offset itself; only the internal
     * constructor accepts the two separately.
     */
    constructor(offset: UtcOffset) : this(offset, offset.zoneId)

    companion object {
        fun serializer(): KSerializer<FixedOffsetTimeZone> = FixedOffsetTimeZoneSerializer
    }

}
