package util

object ChannelProvider {
    // The distribution channel reported to analytics; PhotoApp's preInit names the same one.
    val channel: String = "HAUWEI"
}
