package app.bridge

import app.pigeon.ReplyCallback

class ChannelHolder(val value: ReplyCallback)
