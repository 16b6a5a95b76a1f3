// Stand-in for the EaseMob SDK's MessageBody: the payload of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
