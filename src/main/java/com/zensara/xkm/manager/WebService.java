/*
 * Declares the backend HTTP API as a Retrofit interface covering departments, doctors, patients,
 * medical notes, notices, work plans, friends and groups. Retrofit builds the implementation from
 * the annotations: the verb annotation gives the method and path template, each @Path argument
 * fills its braced placeholder, and an @Body argument is serialized by the converter set on the
 * Retrofit instance. Calling a method sends nothing; the returned Call must be executed or
 * enqueued, runs once, and needs clone() to be repeated. No state is kept here, so every
 * identifier a request needs is passed in on each call.
 */
package com.zensara.xkm.manager;

import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.AllotDoctor;
import com.zensara.xkm.entity.ContentType;
import com.zensara.xkm.entity.DeptRegisterInfo;
import com.zensara.xkm.entity.DoctorInfo;
import com.zensara.xkm.entity.Group4Moving;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNote4Create;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.entity.SuperiorEntity;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.vo.AccessBatchVo;
import com.zensara.xkm.vo.AccessVo;
import com.zensara.xkm.vo.AddMembersVo;
import com.zensara.xkm.vo.AddedVo;
import com.zensara.xkm.vo.AllPatientsVo;
import com.zensara.xkm.vo.AuthorityTypesVo;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.CommitStateVo;
import com.zensara.xkm.vo.CompleteEntity;
import com.zensara.xkm.vo.ConfirmNoticesVo;
import com.zensara.xkm.vo.ConsultVo;
import com.zensara.xkm.vo.ContactsVo;
import com.zensara.xkm.vo.ContentInfoVo;
import com.zensara.xkm.vo.ContentListVo;
import com.zensara.xkm.vo.DepartmentVo;
import com.zensara.xkm.vo.DeptsJobRecordVo;
import com.zensara.xkm.vo.DiseaseListVo;
import com.zensara.xkm.vo.ExpectPlanVo;
import com.zensara.xkm.vo.FriendDepartVo;
import com.zensara.xkm.vo.FriendGroupsVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.FriendsResponseVo;
import com.zensara.xkm.vo.GetMembersVo;
import com.zensara.xkm.vo.GroupNameOnly;
import com.zensara.xkm.vo.GroupResponseVo;
import com.zensara.xkm.vo.HealthLessonContentVo;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.HsptAndDeptDataVo;
import com.zensara.xkm.vo.IMAccountInfo;
import com.zensara.xkm.vo.InitNotices;
import com.zensara.xkm.vo.InviteMembersNCVo;
import com.zensara.xkm.vo.InviteMembersVo;
import com.zensara.xkm.vo.JobPlanVo;
import com.zensara.xkm.vo.JobRecordUpdateVo;
import com.zensara.xkm.vo.JobRecordVo;
import com.zensara.xkm.vo.LoginUserVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MedicalAndNoticeVo;
import com.zensara.xkm.vo.MedicalNoteListVo;
import com.zensara.xkm.vo.MedicalNoteVo;
import com.zensara.xkm.vo.MyPatientAndDepartPatientsVo;
import com.zensara.xkm.vo.NoteSetVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesAllResponse;
import com.zensara.xkm.vo.NoticesResponse;
import com.zensara.xkm.vo.NotificationItemVo;
import com.zensara.xkm.vo.NotifyNurseVo;
import com.zensara.xkm.vo.NotifyUnConfirmPatientVo;
import com.zensara.xkm.vo.OutPatientVo;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientNotificationItemContentVo;
import com.zensara.xkm.vo.PatientTurnBed;
import com.zensara.xkm.vo.PatientsOutVo;
import com.zensara.xkm.vo.PatientsRespVo;
import com.zensara.xkm.vo.PlanItemsVo;
import com.zensara.xkm.vo.PublicResponseVo;
import com.zensara.xkm.vo.QRLoginInfo;
import com.zensara.xkm.vo.RegisterMessageVo;
import com.zensara.xkm.vo.SendCommonContent;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.SubMedicalListVo;
import com.zensara.xkm.vo.SubPatientsVo;
import com.zensara.xkm.vo.UserForResetPwd;
import com.zensara.xkm.vo.WardDynamicVo;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface WebService {

    /**
     * Shares the prefix /rest/medical/note/v1 with getMedicalNoteByDoctor and getHealthRecord.
     * Only the DELETE verb and the segment count (two here, three for getHealthRecord) tell them
     * apart.
     */
    @DELETE("/rest/medical/note/v1/{doctorId}/{patientId}")
    Call<BaseVo> deleteMedicalNote(@Path("doctorId") String doctorId, @Path("patientId") String patientId);

    /**
     * The extra "all" segment separates this from deleteNoticeById. The second value is a notice
     * type here but a notice id there, so passing the wrong kind reaches the other endpoint.
     */
    @DELETE("/rest/notice/person/all/v1/{id}/{type}")
    Call<BaseVo> deleteNoticeByType(@Path("id") String id, @Path("type") String type);

    @DELETE("/rest/notice/person/v1/{id}/{noticeId}")
    Call<BaseVo> deleteNoticeById(@Path("id") String id, @Path("noticeId") String noticeId);


    /**
     * Takes the same UserForResetPwd body as resetPassword. Only the /rest versus /public prefix
     * separates the two requests.
     */
    @PUT("/rest/password/v1")
    Call<BaseVo> updatePassword(@Body UserForResetPwd user);


    @POST("/rest/share/v1")
    Call<BaseVo> recordShares(@Body InviteMembersVo user);

    @PUT("/public/password/v1")
    Call<BaseVo> resetPassword(@Body UserForResetPwd user);

    /**
     * Both security-code requests carry the phone number as one URL-encoded path segment and read
     * the reply as PublicResponseVo.
     */
    @GET("/public/security/v1/{phone}")
    Call<PublicResponseVo> regetSecurityCode(@Path("phone") String phone);

    @GET("/public/securityCode/v1/{phone}")
    Call<PublicResponseVo> getSecurityCode(@Path("phone") String phone);

    /**
     * 含有短信发送
     */
    @GET("/public/inviteCode/v1/{phone}")
    Call<PublicResponseVo> getIniviteCode(@Path("phone") String phone);

    /**
     * Posts a HospitalDepartmentVo to /public/register/v1. reCertificate PUTs the same body type
     * to /rest/register/v1 with the department id added to the path.
     */
    @POST("/public/register/v1")
    Call<PublicResponseVo> createDepartment(@Body HospitalDepartmentVo department);

    @GET("/rest/department/range/v1")
    Call<RegisterMessageVo> getResterMessage();

    /**
     * Sends the credentials as a JSON body rather than in the path, and reads the returned account
     * details into LoginerInfoVo.
     */
    @POST("/public/login/v1")
    Call<LoginerInfoVo> login(@Body LoginUserVo user);

    /**
     * 此处要带departId做验证
     */
    @POST("/public/login/imaccount/v1")
    Call<BaseVo> createIMAccount(@Body IMAccountInfo imAccountInfo);

    @GET("/public/department/v1")
    Call<HsptAndDeptDataVo> getDeparmentDatas();


    /**
     * The argument named query fills {name}. Retrofit percent-encodes free text, so spaces or
     * slashes in a hospital name stay within one segment.
     */
    @GET("/public/hospital/v1/{name}")
    Call<HsptAndDeptDataVo> getHospitalDatas(@Path("name") String query);

    /**
     * addDeptMembers and both inviteDeptMembers overloads POST to /rest/doctors/v1 and all read
     * AddMembersVo. Which body class gets serialized depends on the static type of the argument at
     * the call site.
     */
    @POST("/rest/doctors/v1")
    Call<AddMembersVo> addDeptMembers(@Body AddMembersVo addMembersVo);

    @PUT("/rest/doctors/v1/{doctorId}")
    Call<BaseVo> updateDoctorInfo(@Path("doctorId") String doctorId, @Body DoctorInfo doctorInfo);

    /**
     * The long timeline is written as its decimal digits, so a value of 0 produces a path ending
     * in "/0".
     */
    @GET("/rest/doctors/v1/{departId}/{timeline}")
    Call<GetMembersVo> getDeptMembers(@Path("departId") String departId, @Path("timeline") long timeline);

    @GET("/rest/doctors/app/v1/{departId}/{doctorId}")
    Call<DoctorInfo> getDoctorInfo(@Path("departId") String departId, @Path("doctorId") String doctorId);

    /**
     * The whole imIds string fills a single placeholder. Any list form of several ids has to be
     * built by the caller before this call.
     */
    @GET("/rest/users/v1/{departId}/{imIds}")
    Call<ContactsVo> getDetailInfoByImIds(@Path("departId") String departId, @Path("imIds") String imIds);

    /**
     * The batch update names the department in the path, while updatePersonalAuthority carries
     * everything in its AccessVo body.
     */
    @PUT("/rest/access/v1/{departId}")
    Call<BaseVo> updateAuthorityBatch(@Path("departId") String departId, @Body AccessBatchVo accessBatchVo);

    @PUT("/rest/access/v1")
    Call<BaseVo> updatePersonalAuthority(@Body AccessVo accessVo);

    @GET("/rest/access/pc/type/v1/{departId}")
    Call<AuthorityTypesVo> getDeptAuthority(@Path("departId") String departId);


    @PUT("/rest/doctor/param/v1")
    Call<BaseVo> updateSingleParam(@Body UpdateEntity updateEntity);

    @POST("/rest/doctor/invite/v1")
    Call<BaseVo> inviteDepartment(@Body HospitalDepartmentVo department);

    @PUT("/rest/doctor/upper/app/v1")
    Call<BaseVo> updateSuperior(@Body SuperiorEntity superiorEntity);

    @PUT("/rest/doctor/reg/v1")
    Call<BaseVo> completeDoctorInfo(@Body CompleteEntity completeEntity);

    @POST("/rest/friend/v1")
    Call<BaseVo> addFriend(@Body FriendVo friendVo);

    /**
     * The path order here is patient then doctor, the reverse of getPatientInfo. Swapping the
     * arguments yields a request for a different resource, not an error.
     */
    @GET("/rest/patient/v1/{patientId}/{doctorId}")
    Call<PatientInfo> getPatientInfoByDoctor(@Path("patientId") String patiendId, @Path("doctorId") String doctorId);

    /**
     * Three segments after /rest/patient/v1 route to this call, and two route to
     * getPatientInfoByDoctor.
     */
    @GET("/rest/patient/v1/{departId}/{doctorId}/{patientId}")
    Call<PatientInfo> getPatientInfo(@Path("departId") String departId, @Path("doctorId") String doctorId, @Path("patientId") String patientId);

    /**
     * Writes patient details with POST to the same two-segment prefix used for reads. The patient
     * id is in both the path and, possibly, the body.
     */
    @POST("/rest/patient/v1/{patientId}")
    Call<BaseVo> updatePatientInfo(@Path("patientId") String patienId, @Body PatientInfo patientInfo);

    @GET("/rest/disease/v1/{departId}")
    Call<DiseaseListVo> getDiseaseList(@Path("departId") String departId);

    @GET("/rest/disease/search/v1/{search}")
    Call<DiseaseListVo> searchDisease(@Path("search") String search);

    /**
     * The body comes before the path argument in the signature. Retrofit matches parameters by
     * annotation, so their order in the Java signature does not matter.
     */
    @POST("/rest/friend/both/v1/{noticeId}")
    Call<BaseVo> agreeFriendRequest(@Body FriendVo friendVo, @Path("noticeId") String noticeId);

    /**
     * createMedicalNote declares the identical POST path, body type and reply type, so either
     * method produces the same request.
     */
    @POST("/rest/medical/item/v1/{timeline}")
    Call<MedicalNoteVo> createMdicalItem(@Body MedicalNote4Create note4Create, @Path("timeline") long timeline);

    @PUT("/rest/medical/item/v1/")
    Call<BaseVo> updateMedicalItem(@Body MedicalNoteItem medicalNoteItem);

    /**
     * Deletes a single item by id under /rest/medical/item/v1, which is the prefix that
     * createMdicalItem posts to.
     */
    @DELETE("/rest/medical/item/v1/{id}")
    Call<BaseVo> deleteMedicalItem(@Path("id") String id);

    /**
     * 初诊或复诊时创建medical_note 包括patient信息
     */
    @GET("/rest/medical/v1/{doctorId}/{patientId}")
    Call<MedicalNoteVo> initMedicalNote(@Path("doctorId") String doctorId, @Path("patientId") String patientId);

    /**
     * 创建也更新medical_note
     * 取消更新时，注意服务端要保存当前的旧版本
     */
    @PUT("/rest/medical/note/v1/")
    Call<BaseVo> updateMedicalNote(@Body MedicalNote medicalNote);

    /**
     * 创建也更新medical_note
     * 同时要发送停药医嘱
     */
    @POST("/rest/medical/notice/v1")
    Call<NoticeResponseBaseVo> updateMedicalAndSendMsg(@Body MedicalAndNoticeVo medicalAndNoticeVo);

    /**
     * 返回当前值
     * 用来更新treatment相关项mNoteItem
     */
    @POST("/rest/medical/item/v1/{timeline}")
    Call<MedicalNoteVo> createMedicalNote(@Body MedicalNote4Create note4Create, @Path("timeline") long timeline);

    /**
     * 获取就诊病历列表
     */
    @GET("/rest/medical/note/v1/{doctorId}/{timeline}")
    Call<MedicalNoteListVo> getMedicalNoteByDoctor(@Path("doctorId") String doctorId, @Path("timeline") long timeline);

    /**
     * Has one segment after /rest/medical/v1, while initMedicalNote has two (doctorId, patientId).
     * The segment count selects the endpoint.
     */
    @GET("/rest/medical/v1/{noteId}")
    Call<MedicalNoteVo> getMedicalNoteById(@Path("noteId") String noteId);

    /**
     * 获取就诊病历详细
     */
    @GET("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}")
    Call<MedicalNoteVo> getMedicalNoteByAll(@Path("departId") String departId, @Path("doctorId") String doctorId,
                                            @Path("patientId") String patientId);


    /**
     * The third segment, timeline, separates this GET from deleteMedicalNote. The long is
     * formatted as decimal digits.
     */
    @GET("/rest/medical/note/v1/{doctorId}/{patientId}/{timeline}")
    Call<MedicalNoteVo> getHealthRecord(@Path("doctorId") String doctorId, @Path("patientId") String patientId, @Path("timeline") long timeline);

    /**
     * 获取患者列表，包括在院和出院
     */
    @GET("/rest/patients/v1/{userId}/{departId}/{timeline}")
    Call<PatientsRespVo> getPatients(@Path("userId") String userId, @Path("departId") String deptId, @Path("timeline") long timeline);


    /**
     * 获取患者列表，不包括出院，对于护士长应该只返回主管医生名下和部门名下的患者；
     * 返回自己名下的病人和部门名下的病人,每个病人后面带有当前主医生信息
     */
    @GET("/rest/patients/all/v1/{userId}/{departId}/{timeline}")
    Call<MyPatientAndDepartPatientsVo> getMyPatientsAndDepartPatients(@Path("userId") String userId,
                                                                      @Path("departId") String deptId, @Path("timeline") long timeline);


    /**
     * 获取患者列表，不包括出院
     */
    @GET("/rest/patients/all/v1/{userId}/{departId}/{timeline}")
    Call<AllPatientsVo> getMixPatients(@Path("userId") String userId,
                                       @Path("departId") String deptId, @Path("timeline") long timeline);


    /**
     * Undoes outHospital. It is a DELETE on the same /rest/patients/out prefix, keyed by
     * department and patient rather than by a body.
     */
    @DELETE("/rest/patients/out/v1/{departId}/{patientId}")
    Call<BaseVo> cancelOutHospital(@Path("departId") String departId,@Path("patientId") String patientId);

    /**
     * 病人出院(手动)
     */
    @POST("/rest/patients/out/v1")
    Call<OutPatientVo> outHospital(@Body PatientsOutVo outVo);


    /**
     * 病人转床(手动)
     */
    @POST("/rest/patients/bed/v1")
    Call<BaseVo> turnBed(@Body PatientTurnBed patientTurnBed);


    /**
     * 获取患者列表，不包括出院
     */
    @GET("/rest/patients/mine/v1/{departId}/{userId}/{timeline}")
    Call<PatientsRespVo> getMyPatients(@Path("departId") String departId, @Path("userId") String userId, @Path("timeline") long timeline);

    /**
     * 添加患者
     */
    @POST("/rest/patients/v1")
    Call<PatientsRespVo> addPatients(@Body PatientListVo patientListVo);


    /**
     * 添加私有的病人
     */
    @POST("/rest/patients/private/v1")
    Call<PatientsRespVo> addPrivatePatient(@Body PatientListVo patientListVo);

    /**
     * 获取下级联系人
     */
    @GET("/rest/doctors/patient/v1/{departId}/{doctorId}")
    Call<SubPatientsVo> getSubPatients(@Path("departId") String departId, @Path("doctorId") String doctorId);

    /**
     * 病历保存的病人，在关注界面显示病历时可以调用
     */
    @GET("/rest/medical/note/sub/list/v1/{departId}/{doctorId}")
    Call<SubMedicalListVo> getSubMedicalList(@Path("departId") String departId, @Path("doctorId") String doctorId);


    /**
     * 下级 获取自己的病历
     */
    @GET("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}")
    Call<MedicalNoteVo> getSubMedicalNoteDirect(@Path("departId") String departId, @Path("doctorId") String doctorId,
                                                @Path("patientId") String patientId);



    /**
     * 下级 获取自己的病历
     */
    @GET("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}/{time}")
    Call<MedicalNoteVo> getSubMedicalNoteByTime(@Path("departId") String departId, @Path("doctorId") String doctorId,
                                                @Path("patientId") String patientId, @Path("time") String time);


    /**
     * Builds exactly the same GET as getMedicalNoteByAll and getSubMedicalNoteDirect. All three
     * read the reply into MedicalNoteVo.
     */
    @GET("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}")
    Call<MedicalNoteVo> getPatientMedicalNote(@Path("departId") String departId, @Path("doctorId") String doctorId,
                                              @Path("patientId") String patientId);


    /**
     * Differs from getPatientMedicalNote only by the sub/self path segments, with the same three
     * ids in the same order.
     */
    @GET("/rest/medical/note/sub/self/v1/{departId}/{doctorId}/{patientId}")
    Call<MedicalNoteVo> getPatientMedicalNote2(@Path("departId") String departId, @Path("doctorId") String doctorId,
                                               @Path("patientId") String patientId);


    /**
     * 是否入院  通过判断 speicaility
     */
    @GET("/rest/medical/note/sub/v1/{departId}/{doctorId}/{timeline}")
    Call<MedicalNoteListVo> getSubMedicalNote(@Path("departId") String departId, @Path("doctorId") String doctorId, @Path("timeline") long timeline);


    /**
     * 获取门诊atuo_medical_notes
     */
    @GET("/rest/medical/note/dtp/v1/{ownerId}/{patientId}")
    Call<MedicalNoteVo> getMedicalOrHealthyNotes(@Path("ownerId") String ownerId, @Path("patientId") String patientId);

    /**
     * 门诊出诊单 发送给护士长,msg
     */
    @POST("/rest/notice/v1")
    Call<NoticeResponseBaseVo> sendNotice(@Body SendMsgNotice sendMsgNotice);

    /**
     * The PUT returns only a status as PublicResponseVo. updateNursesJobPlansNew POSTs the same
     * JobPlanVo to the share path and reads a JobPlanVo back.
     */
    @PUT("/rest/workplan/weekplan/v1")
    Call<PublicResponseVo> updateNursesJobPlans(@Body JobPlanVo planVo);

    @POST("/rest/workplan/weekplan/share/v1")
    Call<JobPlanVo> updateNursesJobPlansNew(@Body JobPlanVo planVo);

    /**
     * time is a String sent exactly as the caller formats it. getDeptJobPlans is the same path
     * without that segment.
     */
    @GET("/rest/workplan/app/v1/{departId}/{time}")
    Call<JobPlanVo> getNursesJobPlans(@Path("departId") String departId, @Path("time") String time);

    @GET("/rest/workplan/app/v1/{departId}")
    Call<JobPlanVo> getDeptJobPlans(@Path("departId") String departId);

    @GET("/rest/workplan/planitems/v1/{departId}")
    Call<PlanItemsVo> getPlanItems(@Path("departId") String departId);

    /**
     * getDepartIntroContent and getJKJTContent use this same path, and each reads the reply into
     * its own class. The argument named contentType fills {contentId}.
     */
    @GET("/rest/department/content/v1/{departId}/{contentId}")
    Call<PatientNotificationItemContentVo> getPatientNotificationContent(@Path("departId") String departId,@Path("contentId") String contentType);

    /**
     * Lists contents by type, while the singular content path fetches one entry by id.
     */
    @GET("/rest/department/contents/v1/{departId}/{type}")
    Call<NotificationItemVo> getPatientNotifications(@Path("departId") String departId,@Path("type") String type);

    @GET("/rest/department/message/v1/{departId}")
    Call<ContentInfoVo> getDepartPrimaryContent(@Path("departId") String departId);


    @GET("/rest/department/content/v1/{departId}/{contentId}")
    Call<ContentInfoVo> getDepartIntroContent(@Path("departId") String departId,@Path("contentId") String contentId);


    /**
     * This and getPersonalJobRecord differ only by the time segment. Both return JobRecordVo.
     */
    @GET("/rest/workplan/extra/v1/{userId}/{time}")
    Call<JobRecordVo> getPersonalJobRecordByTime(@Path("userId") String userId,@Path("time") String time);


    @GET("/rest/workplan/extra/v1/{userId}")
    Call<JobRecordVo> getPersonalJobRecord(@Path("userId") String userId);


    /**
     * Returns every record for a department, whereas the extra path (no s) above returns one
     * user's record.
     */
    @GET("/rest/workplan/extras/v1/{departId}")
    Call<DeptsJobRecordVo> getDeptJobRecords(@Path("departId") String departId);

    /**
     * day is inserted as a raw string, so its format must match what the server expects for the
     * record to be matched.
     */
    @DELETE("/rest/workplan/extra/v1/{userId}/{day}")
    Call<BaseVo> deleteJobRecordByDay(@Path("userId") String userId,@Path("day") String day);


    /**
     * Mirrors deleteJobRecordByDay but for the hope resource that createExpectPlan writes.
     */
    @DELETE("/rest/workplan/hope/v1/{userId}/{day}")
    Call<BaseVo> deleteExpectPlanByDay(@Path("userId") String userId,@Path("day") String day);


    /**
     * Creates a personal record from the body alone; no user id appears in the path.
     */
    @POST("/rest/workplan/extra/v1")
    Call<BaseVo> createJobRecord(@Body JobRecordVo jobRecordVo);

    /**
     * The single extra path takes a JobRecordUpdateVo, while the plural extras path takes a whole
     * DeptsJobRecordVo.
     */
    @PUT("/rest/workplan/extra/v1/{departId}")
    Call<BaseVo> updateDeptExtra(@Path("departId") String departId, @Body JobRecordUpdateVo vo);

    @PUT("/rest/workplan/extras/v1/{departId}")
    Call<BaseVo> updateDeptJobRecords(@Path("departId") String departId, @Body DeptsJobRecordVo vo);


    @POST("/rest/workplan/hope/v1")
    Call<BaseVo> createExpectPlan(@Body ExpectPlanVo expectPlanVo);

    /**
     * The range path takes no time, while getExpectPlanState adds a time string. Both reply with
     * CommitStateVo.
     */
    @GET("/rest/workplan/hope/range/v1/{departId}")
    Call<CommitStateVo> getExpectPlanStartTime(@Path("departId") String departId);

    @GET("/rest/workplan/hope/status/v1/{departId}/{time}")
    Call<CommitStateVo> getExpectPlanState(@Path("departId") String departId,@Path("time") String time);


    /**
     * Marked deprecated, so the compiler warns at each call site.
     */
    @Deprecated
    @GET("/rest/workplan/extra/status/v1/{departId}/{time}")
    Call<CommitStateVo> getJobRecordState(@Path("departId") String departId,@Path("time") String time);

    /**
     * getPersonalExpectPlans is the same path without the time segment.
     */
    @GET("/rest/workplan/hope/v1/{userId}/{time}")
    Call<ExpectPlanVo> getPersonalExpectPlansByTime(@Path("userId") String userId,@Path("time") String time);

    @GET("/rest/workplan/hope/v1/{userId}")
    Call<ExpectPlanVo> getPersonalExpectPlans(@Path("userId") String userId);



    @POST("/rest/patients/note/v1")
    Call<BaseVo> createPatientNote(@Body NoteSetVo noteSetVo);

    /**
     * notifyOfficeNurse and notifyUnConfirmPatient post to different paths, and only a status
     * comes back.
     */
    @POST("/rest/doctor/notice/v1")
    Call<BaseVo> notifyOfficeNurse(@Body NotifyNurseVo notifyNurseVo);

    @POST("/rest/notice/patient/v1")
    Call<BaseVo> notifyUnConfirmPatient(@Body NotifyUnConfirmPatientVo notifyNurseVo);

    @POST("/rest/helpline/v1")
    Call<BaseVo> createConsutedSettings(@Body ConsultVo consultVo);

    /**
     * The argument named departId fills {doctorId} and the one named time fills {patientId}, so
     * callers pass a doctor id and then a patient id.
     */
    @GET("/rest/helpline/v1/{doctorId}/{patientId}")
    Call<ConsultVo> getConsutedSettings(@Path("doctorId") String departId,@Path("patientId") String time);


    /**
     * Binds its arguments the same way as getConsutedSettings. Only the status segment differs.
     */
    @GET("/rest/helpline/status/v1/{doctorId}/{patientId}")
    Call<ConsultVo> getConsutedState(@Path("doctorId") String departId,@Path("patientId") String time);


    /**
     * 门诊修改会诊规则的时候
     */
    @PUT("/rest/helpline/v1")
    Call<BaseVo> updateConsutedSettings(@Body ConsultVo consultVo);

    /**
     * 内容列表
     */
    @GET("/rest/department/content/app/v1/{departId}/{type}")
    Call<ContentListVo> getContentList(@Path("departId") String departId, @Path("type") ContentType type);


    /**
     * friendType is a plain string placed into the path. The timeline long is written as decimal
     * digits.
     */
    @GET("/rest/friend/v1/{userId}/{friendType}/{timeline}")
    Call<FriendsResponseVo> getFriendList(@Path("userId") String userId,
                                          @Path("friendType") String friendType, @Path("timeline") long timeline);


    /**
     * Fetches notices for one id with no type or timeline.
     */
    @GET("/rest/notice/init/v1/{id}")
    Call<InitNotices> initNotices(@Path("id") String id);


    /**
     * An enum path value such as NoticeType (or ContentType in getContentList) is turned into text
     * with toString(), so overriding toString changes the URL.
     */
    @GET("/rest/notices/v1/{userId}/{type}/{timeline}")
    Call<NoticesResponse> getNoticesByType(@Path("userId") String userId, @Path("type") NoticeType type,
                                           @Path("timeline") long timeline);


    /**
     * 按ID
     */
    @DELETE("/rest/notice/v1/{noticeId}")
    Call<BaseVo> deleteRequest(@Path("noticeId") String noticeId);


    /**
     * 按ID
     */
    @GET("/rest/notices/v1/{userId}/{timeline}")
    Call<NoticesAllResponse> getNotices(@Path("userId") String userId, @Path("timeline") long timeline);

    /**
     * GET reads and POST records a confirmation on the same path. The POST has no body, so both
     * ids travel only in the URL.
     */
    @GET("/rest/notice/sure/v1/{noticeId}/{userId}")
    Call<ConfirmNoticesVo> getConfirmNotices(@Path("noticeId") String noticeId,@Path("userId") String userId);

    @POST("/rest/notice/sure/v1/{noticeId}/{userId}")
    Call<ConfirmNoticesVo> confirmNotices(@Path("noticeId") String noticeId,@Path("userId") String userId);





    /**
     * Four segments route here, three to getNoticesByType and two to getNotices.
     */
    @GET("/rest/notices/v1/{departId}/{userId}/{type}/{timeline}")
    Call<NoticesResponse> getNoticesToDPAN(@Path("departId") String departId, @Path("userId") String userId,
                                           @Path("type") NoticeType type, @Path("timeline") long timeline);


    /**
     * Same request as getPatientNotificationContent and getDepartIntroContent, read into
     * HealthLessonContentVo instead.
     */
    @GET("/rest/department/content/v1/{departId}/{contentId}")
    Call<HealthLessonContentVo> getJKJTContent(@Path("departId") String departId,@Path("contentId") String contentId);



    /**
     * The argument named imid fills {id}.
     */
    @DELETE("/rest/department/member/v1/{departId}/{id}")
    Call<BaseVo> deleteRelationShip(@Path("departId") String departId,@Path("id") String imid);


    /**
     * Posts to /rest/notice/v1 with a notice id, while sendNotice posts to the same path without
     * one.
     */
    @POST("/rest/notice/v1/{noticeId}")
    Call<NoticeResponseBaseVo> rePlayNotices(@Path("noticeId") String noticeId,@Body SendCommonContent content);


    @GET("/rest/department/app/v1/{departId}")
    Call<DepartmentVo> getDepartmentInfo(@Path("departId") String departId);


    /**
     * GET and PUT share the board path and the WardDynamicVo type, so a fetched object can be
     * edited and sent back.
     */
    @GET("/rest/department/board/v1/{departId}")
    Call<WardDynamicVo> getWardDynamic(@Path("departId") String departId);


    @PUT("/rest/department/board/v1/{departId}")
    Call<BaseVo> updateWardDynamic(@Path("departId") String departId,@Body WardDynamicVo dynamicVo);


    /**
     * 可以重查,重填
     */
    @GET("/rest/department/friend/v1/{departId}")
    Call<FriendDepartVo> getFriendDeparts(@Path("departId") String departId);


    /**
     * 可以重查,重填
     */
    @GET("/rest/department/friend/all/v1/{departId}/{type}")
    Call<FriendGroupsVo> getFriendGroupMembers(@Path("departId") String departId,@Path("type") GroupModel.GroupType type);


    /**
     * The extra name segment separates the search from getFriendDeparts. Retrofit URL-encodes the
     * name.
     */
    @GET("/rest/department/friend/v1/{departId}/{name}")
    Call<FriendDepartVo> searchFriendDept(@Path("departId") String departId,@Path("name") String name);


    /**
     * 可以重查,重填 至少搜索医院有人在的科室
     */
    @GET("/rest/department/friend/hospital/v1/{departId}")
    Call<FriendDepartVo> getHospitalFriendDeparts(@Path("departId") String departId);


    @GET("/rest/register/v1/{departId}")
    Call<DeptRegisterInfo> getDeptRegisterInfo(@Path("departId") String departId);


    /**
     * Sends the QR login data in the body and gets only a status back.
     */
    @POST("/rest/pc/v1")
    Call<BaseVo> qrLogin(@Body QRLoginInfo loginInfo);

    /**
     * 上级医院
     */
    @GET("/rest/doctors/search/v1/{departId}/{name}")
    Call<GetMembersVo> searchUpper(@Path("departId") String departId, @Path("name") String name);

    /**
     * 换人/
     */
    @POST("/rest/patient/assign/v1")
    Call<BaseVo> allotDoctor(@Body AllotDoctor allotDoctor);

    /**
     * 修改部门信息 包括住院和门诊
     */
    @PUT("/rest/register/v1/{departId}")
    Call<PublicResponseVo> reCertificate(@Path("departId") String departId, @Body HospitalDepartmentVo department);


    /**
     * Returns the department's added state as AddedVo.
     */
    @GET("/rest/department/add/v1/{departId}")
    Call<AddedVo> getAddedState(@Path("departId") String departId);


    /////////////IM SUPPORT//////////
    @POST("/rest/group/v1")
    Call<PublicResponseVo> createGroup(@Body GroupModel group);


    /**
     * createGroup POSTs and this PUTs the whole GroupModel to the same path, while updateGroupName
     * sends only a name to a path keyed by group id.
     */
    @PUT("/rest/group/v1")
    Call<BaseVo> updateGroup(@Body GroupModel group);


    /**
     * deleteGroup addresses the group by id in the path and sends no body.
     */
    @DELETE("/rest/group/v1/{groupId}")
    Call<BaseVo> deleteGroup(@Path("groupId") String groupId);


    /**
     * 所有和我有关系的群
     */
    @GET("/rest/group/v1/{owner}/{type}")
    Call<GroupResponseVo> getGroup(@Path("owner") String owner, @Path("type") GroupModel.GroupType type);

    /**
     * Adds a timeline segment to getGroup. The Java parameter timestamp fills {timeline}.
     */
    @GET("/rest/group/v1/{owner}/{type}/{timeline}")
    Call<GroupResponseVo> getGroupByTime(@Path("owner") String owner, @Path("type") GroupModel.GroupType type, @Path("timeline") long timestamp);


    /**
     * only used for group name update
     */
    @PUT("/rest/group/v1/{groupId}")
    Call<BaseVo> updateGroupName(@Path("groupId") String groupId, @Body GroupNameOnly onlyName);


    /**
     * from group to group
     */
    @PUT("/rest/group/user/v1")
    Call<BaseVo> moveToGroups(@Body Group4Moving group4Moving);


    /**
     * 针对被患者 拒绝的  先告诉护士先进行接诊处理，结束个出诊
     */
    @POST("/rest/friend/dtop/v1")
    Call<BaseVo> addMyPatient(@Body FriendVo friendVo);


    /**
     * Overloaded with the next method. Java picks the overload from the static argument type, and
     * both post to /rest/doctors/v1.
     */
    @POST("/rest/doctors/v1")
    Call<AddMembersVo> inviteDeptMembers(@Body InviteMembersNCVo addMembersVo);



    @POST("/rest/doctors/v1")
    Call<AddMembersVo> inviteDeptMembers(@Body InviteMembersVo inviteMembersVo);



    /**
     * The DELETE path carries both ids. addFriend, by contrast, sends a FriendVo body.
     */
    @DELETE("/rest/friend/v1/{id}/{friendId}")
    Call<BaseVo> removeFriend(@Path("id") String id,@Path("friendId") String friendId);

}
