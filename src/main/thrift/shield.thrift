namespace java com.taldabex.shield.service

struct ShieldRequest {
	1: string API,
	2: map<string, string> params,
	3: string status
}

struct BaseResponse {
	1: i32 code,
	2: string msg
}

struct ShieldResponse {
	1: i32 code,
	2: string msg
}

service ShieldService {
	ShieldResponse evaluate(1: ShieldRequest request),
	BaseResponse statistic(1: ShieldRequest request),
	BaseResponse reloadConfig()
}
