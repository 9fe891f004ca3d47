package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the message list: each like message is folded into the ContribLikeMessage of its
 * post, placed where the post's first (newest) like came; other messages stay as they are.
 */
public class ContribMessageList {
	/**
	 * Each item is either a ContribMessageBvo or a ContribLikeMessage; readers tell them apart by
	 * type.
	 */
	final List<Object> items = new ArrayList<Object>();

	public static ContribMessageList make(List<ContribMessageBvo> messages) {
		ContribMessageList list = new ContribMessageList();
		Map<String, ContribLikeMessage> likes = new HashMap<String, ContribLikeMessage>();
		if (messages != null) {
			for (ContribMessageBvo message : messages) {
				// Codes without a constant give null, which is not LIKE, so such messages stay as
				// they are.
				if (ContribMessageType.getByCode(message.getType()) != ContribMessageType.LIKE) {
					list.items.add(message);
					continue;
				}
				// Keyed by post id. Likes on A, B, A give two rows: A with num 2 where A's first
				// like was, and B with 1.
				ContribLikeMessage like = likes.get(message.getPost().getId());
				if (like == null) {
					// The time of the first like met. It is the newest only if messages arrive
					// newest first.
					like = new ContribLikeMessage(message.getPost(), message.getTime());
					likes.put(message.getPost().getId(), like);
					list.items.add(like);
				}
				like.num++;
			}
		}
		return list;
	}

	public int size() {
		return items.size();
	}

	public Object get(int index) {
		return items.get(index);
	}
}
